/*
 * Inflates a row with a bike name, shortened as in BikeNameView, and the hour, minute and date of
 * a location fix. The keepSpace argument decides whether the spacer still takes room: INVISIBLE
 * hides it but keeps its space, while GONE removes it from the layout.
 */
package app.bike.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.R
import app.databinding.LocationTimeBinding
import app.subscription.AppHelper
import com.privalio.ctkit.sdk.data.Location
import org.joda.time.DateTime
import java.util.Calendar

class LocationTimeView(private val mContext: Context, private val location: Location, private val bikeName: String) {

    fun createView(keepSpace: Boolean): View {
        val binding = LocationTimeBinding.inflate(LayoutInflater.from(mContext))
        val calendar = Calendar.getInstance()

        // Long bike names are cut to 32 characters
        val name = if (bikeName.length > 32) {
            bikeName.substring(0, 32) + "..."
        } else {
            bikeName
        }
        binding.bikeNameText.text = name

        // With a null date, the time and date texts keep whatever the layout sets. The year check
        // compares against the current year from a Joda DateTime in the default time zone.
        location.date?.let {
            calendar.time = it
            binding.timeText.text = String.format(mContext.getString(R.string.date_hour_minutes), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE))

            // The year is only shown for dates outside the current year
            if (calendar.get(Calendar.YEAR) == DateTime().year) {
                binding.dateText.text = AppHelper.formatDate(mContext, R.string.date_day_month, it)
            } else {
                binding.dateText.text = AppHelper.formatDate(mContext, R.string.date_day_month_year, it)
            }
        }
        binding.spacer.visibility = if (keepSpace) View.INVISIBLE else View.GONE

        return binding.root
    }
}
