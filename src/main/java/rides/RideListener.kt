package rides

/** A ride row was tapped. */
interface RideListener {
    fun openRideDetails(rideId: Int)
}
