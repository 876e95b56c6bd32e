/*
 * Draws the popup bubble over a highlighted chart point, showing the date range of the statistic
 * at that index and its formatted value. refreshContent fills the texts, then picks one of three
 * arrows and a matching offsetScale. Whether the point sits near the left edge, the right edge or
 * the middle depends on thresholds for each period. getOffset later reads offsetScale to place the
 * bubble, so the two calls share that field. The chart calls them in that order on each redraw.
 */
package ui.chart

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import app.state.Period2
import app.state.StatisticType
import app.subscription.AppHelper
import com.privalio.R
import com.privalio.ctkit.sdk.data.Statistic
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

@SuppressLint("ViewConstructor")
class ChartMarkerView(
    val mContext: Context,
    layoutResource: Int,
    val type: StatisticType,
    private val stats: List<Statistic>,
    private val periodUnit: Period2?,
): MarkerView(mContext, layoutResource) {

    /**
     * The divisor of the view width in getOffset. A value of 2 centres the bubble on the point,
     * 1.02 shifts it almost fully left, and 40 or 18.5 shift it barely at all, so it extends to
     * the right.
     */
    private var offsetScale = 2f

    private var dateText: AppCompatTextView? = findViewById(R.id.tv_date)
    private var valueText: AppCompatTextView? = findViewById(R.id.tv_value)
    private var bubbleLayout: LinearLayoutCompat? = findViewById(R.id.ll_bubble)

    private var arrowLeft: AppCompatImageView? = findViewById(R.id.iv_arrow_left)
    private var arrowCenter: AppCompatImageView? = findViewById(R.id.iv_arrow_center)
    private var arrowRight: AppCompatImageView? = findViewById(R.id.iv_arrow_right)

    private fun showCenterArrow() {
        arrowLeft?.isVisible = false
        arrowRight?.isVisible = false
        arrowCenter?.isVisible = true
    }

    private fun showLeftArrow() {
        arrowLeft?.isVisible = true
        arrowRight?.isVisible = false
        arrowCenter?.isVisible = false
    }

    private fun showRightArrow() {
        arrowLeft?.isVisible = false
        arrowRight?.isVisible = true
        arrowCenter?.isVisible = false
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    override fun refreshContent(entry: Entry?, highlight: Highlight?) {
        // A null entry leaves the previous content in place and skips the super call.
        if(entry != null) {
            // y is truncated to Int, so any value between -1 and 1 exclusive, such as 0.4, also
            // hides the bubble.
            if (entry.y.toInt() == 0) {
                bubbleLayout?.isVisible = false
            } else {
                bubbleLayout?.isVisible = true
            }

            // x is used directly as the list index, so it must lie within stats or this throws.
            val statistic = stats[entry.x.toInt()]

            var dateString = ""
            val from = statistic.from
            val till = statistic.till
            // If either date is null, the date text is cleared and the arrow and offsetScale keep
            // whatever the previous refresh set.
            if(from != null && till != null) {
                // A null periodUnit falls through to the else branch and gets the year format and
                // thresholds.
                when (periodUnit) {
                    Period2.DAY -> {
                        dateString = "${AppHelper.formatDate(mContext, R.string.chart_date_format_day, from)} - ${AppHelper.formatDate(mContext, R.string.chart_date_format_day, till)}"

                        // For days, x below 5 counts as near the left edge and x above 22 as near
                        // the right; for example, x = 23 shows the right arrow with offsetScale
                        // 1.02.
                        if(entry.x < 5) {
                            offsetScale = 40f

                            showLeftArrow()
                        } else if(entry.x > 22) {
                            offsetScale = 1.02f

                            showRightArrow()
                        } else {
                            offsetScale = 2f

                            showCenterArrow()
                        }
                    }
                    Period2.WEEK -> {
                        dateString = "${AppHelper.formatDate(mContext, R.string.chart_date_format_week, from)}"

                        // For weeks, only x = 0 counts as the left edge, and x of 6 or more counts
                        // as the right.
                        if(entry.x < 1) {
                            offsetScale = 18.5f

                            showLeftArrow()

                        } else if(entry.x > 5) {
                            offsetScale = 1.02f

                            showRightArrow()
                        } else {
                            offsetScale = 2f

                            showCenterArrow()
                        }
                    }
                    Period2.MONTH -> {
                        // Months reuse the week date format, with edges below 5 and above 26.
                        dateString = "${AppHelper.formatDate(mContext, R.string.chart_date_format_week, from)}"
                        if(entry.x < 5) {
                            offsetScale = 40f

                            showLeftArrow()
                        } else if(entry.x > 26) {
                            offsetScale = 1.02f

                            showRightArrow()
                        } else {
                            offsetScale = 2f

                            showCenterArrow()
                        }
                    }
                    else -> {
                        dateString = "${AppHelper.formatDate(mContext, R.string.chart_date_format_year, from)}"
                        // Thresholds here are below 2 and above 11.
                        if(entry.x < 2) {
                            offsetScale = 18.5f

                            showLeftArrow()
                        } else if(entry.x > 11) {
                            offsetScale = 1.02f

                            showRightArrow()
                        } else {
                            offsetScale = 2f

                            showCenterArrow()
                        }
                    }
                }
            }

            dateText?.text = dateString

            // Text
            var valueResources = R.string.FORMAT_CALORIES_VALUE
            // The when has no else branch, so any other type keeps the calories format.
            when(type) {
                StatisticType.CALORIES -> {
                    valueResources = R.string.FORMAT_CALORIES_VALUE
                }
                StatisticType.SPEED -> {
                    valueResources = R.string.FORMAT_SPEED_VALUE
                }
                StatisticType.DISTANCE -> {
                    valueResources = R.string.FORMAT_DISTANCE_VALUE
                }
                StatisticType.CO2 -> {
                    valueResources = R.string.FORMAT_CO2_VALUE
                }
            }

            val template = mContext.getString(valueResources)
            var valueText = String.format(template, entry.y)

            if(type == StatisticType.DISTANCE) {
                // Distance is divided by 1000 before formatting, so a y of 2500 is shown as 2.5.
                valueText = String.format(template, entry.y / 1000)
            }


            this.valueText?.text = valueText

            super.refreshContent(entry, highlight)
        }
    }

    override fun getOffset(): MPPointF {
        // With a width of 200, offsetScale 2 gives an x offset of -100 and 1.02 gives about -196.
        // The y offset of -height lifts the bubble so its bottom sits on the point.
        return MPPointF(-(width / offsetScale), -height.toFloat())
    }
}
