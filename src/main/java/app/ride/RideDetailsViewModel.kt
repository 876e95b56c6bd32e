/*
 * Backs a ride-details screen by exposing a ride, its bike features, the bike's location trail and
 * a reverse-geocoded locality as LiveData. showRide is the entry point. It loads bike features
 * first, then takes the ride from the store unless an API reload is requested or the ride is not
 * cached. Either path then loads locations for the ride's start-to-end window. Each network call
 * runs on the io scheduler, delivers on the main thread and adds its subscription to disposables.
 */
package app.ride

import store.AppStore
import logging.Logger
import analytics.Analytics
import app.subscription.AppHelper
import base.BaseViewModel
import geocoding.AsyncGeocoder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.data.Location
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.data.User
import com.privalio.ctkit.sdk.service.LocationService
import com.privalio.ctkit.sdk.service.RideService2
import com.privalio.ctkit.sdk.service.BikeService

class RideDetailsViewModel : BaseViewModel() {
    /**
     * Read once when the view model is built, so later store changes are not reflected here.
     */
    val user: User? = AppStore.getInstance().getState().getUserState().getUser()

    private val _ride = MutableLiveData<Ride>()
    val ride: LiveData<Ride>
        get() = _ride

    private val _features = MutableLiveData<BikeFeatures>()
    val features: LiveData<BikeFeatures>
        get() = _features


    private val _locations = MutableLiveData<ArrayList<Location>>()
    val locations: LiveData<ArrayList<Location>>
        get() = _locations

    private val _locality = MutableLiveData<String>()
    val locality: LiveData<String>
        get() = _locality


    // Only the expected "grpc failed" error is logged; any other error is rethrown.
    private fun handleGrpcFailure(throwable: Throwable) {
        // Matches the exact message text, so any other failure, including one with a null message,
        // is rethrown from the error callback.
        if (throwable.message != "grpc failed") {
            throw throwable
        }

        Logger.warn(throwable)
    }

    private fun loadRide(rideId: Int?) {
        // A null rideId does nothing and leaves ride unset.
        rideId?.let { ride ->
            RideService2().fetchRide(ride)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { this.onRideLoaded(it) },
                    { this.logRideError(it) }
                )?.also { disposables.add(it) }
        }
    }

    private fun onRideLoaded(ride: Ride) {
        loadRideLocations(ride)
        _ride.value = ride
    }

    private fun logRideError(throwable: Throwable) {
        Logger.error(throwable)
    }

    private fun loadBikeFeatures() {
        // A cached features value wins, and the return skips the network fetch, which would
        // otherwise overwrite it.
        AppStore.getInstance().getState().getBikeFeaturesState().getBikeFeatures()?.let {
            _features.value = it
            return
        }

        AppStore.getInstance().getState().getBikeState().getBike()?.let { bike ->
            bike.articleNumber?.let {
                // The fetch runs only when both a bike and its articleNumber exist; otherwise
                // features stays unset.
                BikeService().fetchBikeFeatures(it)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        { _features.value = it },
                        { Logger.error(it) }
                    )?.also { disposables.add(it) }
            }
        }
    }

    private fun loadRideLocations(ride: Ride) {
        // With no bike in the store, or a ride missing either date, nothing is fetched and
        // locations keep any earlier value.
        AppStore.getInstance().getState().getBikeState().getBike()?.let { bike ->
            val startDate = ride.startDate ?: return
            val endDate = ride.endDate ?: return

            LocationService().fetchLocations(
                bike.id,
                startDate,
                endDate
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { this._locations.value = it as ArrayList<Location> },
                    { Logger.error(it) }
                )?.also { disposables.add(it) }
        }
    }

    fun showRide(rideId: Int?, reloadUsingApi: Boolean = false) {
        loadBikeFeatures()

        // reloadUsingApi set to true bypasses the store entirely, even when the ride is cached.
        if (reloadUsingApi) {
            loadRide(rideId)
        } else {
            // find takes the first stored ride whose id equals rideId.
            val rideFromStore = AppStore.getInstance().getState().getRideState().getRides().find { it.id == rideId }
            if (rideFromStore != null) {
                _ride.value = rideFromStore
                loadRideLocations(rideFromStore)
                return
            }
            // The ride is not cached, so it falls back to the API, which ignores a null id.
            loadRide(rideId)
        }
    }

    fun trackRideAge(rideId: Int?) {
        // Only rides already in the store with a creationDate are tracked.
        AppStore.getInstance().getState().getRideState().getRides().find { it.id == rideId }?.let { ride ->
            ride.creationDate?.let {
                // abs makes the month count non-negative whatever sign monthsUntil returns. For
                // example, 7 months gives the 6-month event, 12 or more gives the 12-month event,
                // and under 3 sends no event.
                val additionalDescription = Math.abs(AppHelper.monthsUntil(it))
                when {
                    3 <= additionalDescription && additionalDescription < 6 -> Analytics.trackEvent("location.rideDetailsOlderThan3Months")
                    6 <= additionalDescription && additionalDescription < 12 -> Analytics.trackEvent("location.rideDetailsOlderThan6Months")
                    additionalDescription >= 12 -> Analytics.trackEvent("location.rideDetailsOlderThan12Months")
                }
            }
        }
    }

    fun reverseGeocode(
        asyncGeocoder: AsyncGeocoder,
        latitude: Double,
        longitude: Double
    ) {
        asyncGeocoder.getFromLocation(latitude, longitude)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Only the first address's locality is published; an empty result leaves
                    // locality unchanged.
                    it.firstOrNull()?.let { address -> _locality.value = address.locality }
                },
                this::handleGrpcFailure
            )?.also { disposables.add(it) }
    }
}
