/*
 * Builds the ride warning text from the arguments set by newInstance and from the ride with that
 * id in the shared AppStore. Each code from the ride's error mask becomes one string. A short ride
 * adds a line at the top, duplicates are dropped and the lines are joined with newlines. The close
 * button pops the back stack.
 */
package galvonor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import base.BaseFragment
import com.privalio.R
import store.AppStore
import subscription.ErrorMaskUtils

/** Explains a ride's warnings: one line per error code of its mask, or that it was too short. */
class RideWarningFragment : BaseFragment<Any?>() {

    companion object {
        fun newInstance(shortRide: Boolean, rideId: Int) = RideWarningFragment().apply {
            arguments = bundleOf("SHORT_RIDE" to shortRide, "WARNING_RIDE_ID" to rideId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.ride_warning, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rideId = arguments?.getInt("WARNING_RIDE_ID")
        val ride = AppStore.instance.state.ridesState.rides.find { it.id == rideId }
        // Codes come from ErrorMaskUtils.errorCodes. 1 and 2 get their own strings, and every
        // other code maps to the same incomplete string. A missing ride or mask gives no lines.
        val lines = ride?.errorMask?.let { ErrorMaskUtils.errorCodes(it) }.orEmpty().map {
            when (it) {
                1 -> R.string.ride_warning_no_location
                2 -> R.string.ride_warning_no_bike
                else -> R.string.ride_warning_incomplete
            }
        }.toMutableList()
        // The short line is added either when the caller marks the ride short or when the found
        // ride's distanceTraveled is below 100.
        if (arguments?.getBoolean("SHORT_RIDE") == true || (ride != null && ride.distanceTraveled < 100)) {
            lines.add(0, R.string.ride_warning_short)
        }
        // distinct keeps the first of each string in order. Example: codes 1, 3 and 4 on a short
        // ride give short, no_location and incomplete, with the second incomplete dropped.
        view.findViewById<TextView>(R.id.warningDetailText)?.text = lines.distinct().joinToString("\n") { getString(it) }
        view.findViewById<View>(R.id.closeWarningButton)?.setOnClickListener { parentFragmentManager.popBackStack() }
    }
}
