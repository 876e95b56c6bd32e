package listeners

import com.privalio.ctkit.sdk.data.Ride

/** The ride list screen as its presenter drives it. */
interface RideListView {
    fun showRides(rides: List<Ride>, totalRecords: Int)
    fun onRideListEmpty()
    fun showPlaceholderRide()
    fun onError(throwable: Throwable)

    /** No rides: the list shows its placeholder ride. */
    fun showEmptyState() = showPlaceholderRide()
}

/** A ride row was tapped: its details open. */
typealias RideListListener = rides.RideListener

/** A ride screen opened from [RideFragmentType] was closed (its ride deleted). */
interface FragmentNavigationListener : app.listener.RideCloseListener {
    fun onFragmentTypeSelected(fragmentType: ride.RideFragmentType)

    override fun onRideClosed(fragmentType: ride.RideFragmentType) = onFragmentTypeSelected(fragmentType)
}
