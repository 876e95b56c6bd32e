/*
 * Binds one ride to a list row. The row shows the start date, and both the ride name and the
 * day-part icon come from the key that RideService2 builds for the ride.
 */
package app.geofence.ui

import androidx.recyclerview.widget.RecyclerView
import app.subscription.AppHelper
import com.privalio.R
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.service.RideService2
import databinding.RideItemBinding
import rides.RideListener

class RideViewHolder(private val binding: RideItemBinding) : RecyclerView.ViewHolder(binding.root) {
    private var ride: Ride? = null

    fun bindRide(ride: Ride) {
        this.ride = ride
        binding.ride = ride

        val startDate = ride.startDate
        if (startDate != null) {
            binding.dateText.text = AppHelper.formatDate(binding.dateText.context, R.string.start_NUTS_h, startDate)
        } else {
            // Cleared explicitly because rows are reused and would otherwise keep an earlier
            // ride's date.
            binding.dateText.text = ""
        }

        val rideKey = RideService2().buildRideName(ride)
        // A blank or missing name is written into the bound Ride object itself, so the translated
        // name stays on that object after binding.
        if (ride.name.isNullOrBlank()) {
            ride.name = AppHelper.getTranslatedString(rideKey, binding.nameText.context)
        }

        AppHelper.setDayPartIcon(rideKey, binding.rideImgView)
    }

    fun setListener(listener: RideListener) {
        binding.listener = listener
    }
}
