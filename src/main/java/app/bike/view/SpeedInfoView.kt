/*
 * Builds in code, without a layout file, a fixed-size box for a location fix. The box holds a row
 * with a bicycle icon and the speed, a thin divider, and a row with a clock icon and the time. All
 * sizes come from dimension resources read at the start of createView, and each call returns a new
 * view tree.
 */
package app.bike.view

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import app.R
import com.privalio.ctkit.sdk.data.Location
import java.util.Calendar

class SpeedInfoView(private val mContext: Context, private val location: Location) {

    fun createView(): View {
        // Pixel offsets are resolved from the resources once here and shared by both rows, so the
        // two rows match in padding and icon size.
        val width = mContext.resources.getDimensionPixelOffset(R.dimen.box_view_width)
        val height = mContext.resources.getDimensionPixelOffset(R.dimen.box_view_height)
        val bottomPadding = mContext.resources.getDimensionPixelOffset(R.dimen.box_view_bottom_padding)
        val padding = mContext.resources.getDimensionPixelOffset(R.dimen.box_view_padding)
        val iconSize = mContext.resources.getDimensionPixelOffset(R.dimen.box_icon_size)
        val iconMarginStart = mContext.resources.getDimensionPixelOffset(R.dimen.box_icon_margin_start)
        val iconMarginEnd = mContext.resources.getDimensionPixelOffset(R.dimen.box_icon_margin_end)
        val dividerHeight = mContext.resources.getDimensionPixelOffset(R.dimen.box_divider_height)

        val boxView = LinearLayoutCompat(mContext)
        boxView.orientation = LinearLayoutCompat.VERTICAL
        // The box has a fixed width and height and only bottom padding; each row adds its own
        // padding on all sides.
        val layoutParams = LinearLayoutCompat.LayoutParams(width, height)
        val boxDrawable = ContextCompat.getDrawable(mContext, R.drawable.bottom_box)
        boxView.background = boxDrawable
        boxView.layoutParams = layoutParams
        boxView.setPadding(0, 0, 0, bottomPadding)

        val speedLayout = LinearLayoutCompat(mContext)
        speedLayout.orientation = LinearLayoutCompat.HORIZONTAL
        speedLayout.gravity = Gravity.CENTER_VERTICAL
        val speedLayoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
        speedLayout.setPadding(padding, padding, padding, padding)
        speedLayout.layoutParams = speedLayoutParams

        val speedImage = AppCompatImageView(mContext)
        val speedImageParams = LinearLayoutCompat.LayoutParams(iconSize, iconSize)
        speedImage.setImageResource(R.drawable.my_bicycle)
        speedImageParams.setMargins(iconMarginStart, 0, iconMarginEnd, 0)
        speedImage.layoutParams = speedImageParams

        speedLayout.addView(speedImage)

        val speedTextView = AppCompatTextView(mContext)
        speedTextView.layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
        TextViewCompat.setTextAppearance(speedTextView, R.style.SmallSemibold)
        // location.speed is passed to the km_h string resource, so that resource's format
        // specifier decides how the number is rounded.
        speedTextView.text = String.format(mContext.getString(R.string.km_h), location.speed)
        speedLayout.addView(speedTextView)
        // Auto-sizing lets the text shrink from 14 down to 1 in steps of 1 to fit its width. The
        // last argument is TypedValue.COMPLEX_UNIT_DIP, so these sizes are in dp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            speedTextView,
            1,
            14,
            1,
            1
        )

        val timeLayout = LinearLayoutCompat(mContext)
        timeLayout.orientation = LinearLayoutCompat.HORIZONTAL
        timeLayout.gravity = Gravity.CENTER_VERTICAL
        val timeLayoutParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
        timeLayout.setPadding(padding, padding, padding, padding)
        timeLayout.layoutParams = timeLayoutParams

        val timeImage = AppCompatImageView(mContext)
        val timeImageParams = LinearLayoutCompat.LayoutParams(iconSize, iconSize)
        timeImage.setImageResource(R.drawable.clock_open)
        timeImageParams.setMargins(iconMarginStart, 0, iconMarginEnd, 0)
        timeImage.layoutParams = timeImageParams

        timeLayout.addView(timeImage)

        val timeTextView = AppCompatTextView(mContext)
        timeTextView.layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
        TextViewCompat.setTextAppearance(timeTextView, R.style.SmallSemibold)
        val calendar = Calendar.getInstance()
        // When the location has no date, the calendar keeps the current time, so the row shows
        // when the view was built rather than when the fix was taken.
        location.date?.let { calendar.time = it }
        // HOUR_OF_DAY gives 0 to 23, so 14:05 is passed to the date_hour_minutes format as 14 and
        // 5.
        val formattedTime = String.format(mContext.getString(R.string.date_hour_minutes), calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE))
        timeTextView.text = formattedTime
        timeLayout.addView(timeTextView)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            timeTextView,
            1,
            14,
            1,
            1
        )

        val verticalLineView = View(mContext)
        // The divider spans the full box width, is dividerHeight pixels tall and sits between the
        // two rows in the white_90_transparant colour.
        verticalLineView.layoutParams = LinearLayoutCompat.LayoutParams(width, dividerHeight)
        verticalLineView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white_90_transparant))

        // The box is vertical, so children appear top to bottom in the order they are added: speed
        // row, divider, then time row.
        boxView.addView(speedLayout)
        boxView.addView(verticalLineView)
        boxView.addView(timeLayout)
        boxView.requestLayout()

        return boxView
    }
}
