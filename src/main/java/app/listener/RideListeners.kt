package app.listener

import ride.RideFragmentType

/** The ride summary closed after deleting its ride; it was opened from [RideFragmentType]. */
interface RideCloseListener {
    fun onRideClosed(fragmentType: RideFragmentType)
}

/** The ride summary saved its ride or gave it a new name. */
interface RideEditListener {
    fun onRideSaved(rideId: Int)
    fun onRideRenamed(name: String)
}
