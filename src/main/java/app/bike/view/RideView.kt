package app.bike.view

import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Ride

/** The ride tab's bike and latest rides, as RidePresenter drives them. */
interface RideView {
    fun showBike(bike: Bike?)
    fun showRides(rides: List<Ride>)
    fun showEmpty()
    fun onError(throwable: Throwable)
}
