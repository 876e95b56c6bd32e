/*
 * Loads one ride and its location points for display, saves edits back, and watches the store's
 * batteryState to decide whether Bluetooth is available. fetchRide drives the flow: the loaded
 * ride becomes currentRide, which fetchLocations needs for its date window, and the ride's time
 * range is then dispatched to the store. The view model subscribes to the store in init and
 * unsubscribes in onCleared. Network calls run on IO threads, and their results are delivered on
 * the main thread.
 */
package app.bike.viewmodel

import app.core.AppState
import app.core.AppStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.action.CallerAction
import app.action.RefreshBikeAction
import app.action.RideActionType
import app.action.RidesRefreshAction
import app.action.StatsPeriodSelected
import app.state.BatteryState
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import base.BaseViewModel
import com.privalio.ctkit.sdk.data.Location
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.service.LocationService
import com.privalio.ctkit.sdk.service.RideService2
import org.joda.time.DateTime
import java.util.ArrayList

class ElnoViaViewModel: BaseViewModel(), StoreSubscriber<BatteryState> {

    /**
     * Set by a successful save and cleared whenever a ride is loaded; read through isRideSaved.
     */
    private var rideSaved = false

    private var currentRide: Ride? = null
    /**
     * Store bike snapshot taken at construction, used for location fetches and saves.
     */
    private val bike = AppStore.instance.state.bikeState.bike

    private val _locations = MutableLiveData<ArrayList<Location>>()
    val locations: LiveData<ArrayList<Location>> = _locations

    private val _ride = MutableLiveData<Ride>()
    val ride: LiveData<Ride> = _ride

    val isRideSaved: Boolean get() = rideSaved

    private val bluetoothAvailable = MutableLiveData<Boolean>()

    init {
        subscribeToAppStore()
    }

    /**
     * Returns silently unless the bike snapshot and both dates of currentRide are present.
     */
    private fun fetchLocations() {
        val bike = bike ?: return
        val startDate = currentRide?.startDate ?: return
        val endDate = currentRide?.endDate ?: return

        LocationService()
            .fetchLocations(bike.id, startDate, endDate)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ locations ->
                updateLocations(locations)
            }, { throwable ->
                logLocationsError(throwable)
            })
            .also { disposables.add(it) }
    }

    private fun updateLocations(locations: List<Location>) {
        _locations.value = locations as ArrayList<Location>
    }

    private fun logLocationsError(throwable: Throwable) {
        timber.log.Timber.d(throwable)
    }

    fun fetchRide(rideId: Int?) {
        if (rideId == null) return

        RideService2()
            .fetchRide(rideId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ ride ->
                onRideLoaded(ride)
            }, { throwable ->
                logRideFetchError(throwable)
            })
            .also { disposables.add(it) }
    }

    private fun logRideFetchError(throwable: Throwable) {
        timber.log.Timber.d(throwable)
    }

    fun saveRide(ride: Ride?) {
        // Does nothing without a ride or a store bike.
        if (ride == null || bike == null) return

        RideService2()
            .updatePhoneRide(bike.id, ride)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ savedRide: Ride ->
                onRideSaved(ride, savedRide)
            }, { throwable ->
                logRideSaveError(throwable)
            })
    }

    /**
     * Marks the ride saved, publishes the ride that was sent, and dispatches a BIKE_REFRESH caller
     * action for its bikeId.
     */
    private fun onRideSaved(ride: Ride, updatedRide: Ride) {
        rideSaved = true
        _ride.value = ride
        AppStore.instance.dispatch(CallerAction(ride.bikeId, RideActionType.BIKE_REFRESH))
    }

    private fun logRideSaveError(throwable: Throwable) {
        timber.log.Timber.d(throwable)
    }

    /**
     * Loading resets rideSaved, so an earlier save does not carry over to a newly loaded ride.
     */
    private fun onRideLoaded(ride: Ride) {
        rideSaved = false
        currentRide = ride
        _ride.value = ride

        fetchLocations()

        // Only an explicit false stops here; null features or a null flag still dispatch the ride
        // range.
        val bluetooth = AppStore.instance.state.featuresState.features?.bluetooth
        if (bluetooth == false) return

        val startDate = DateTime(ride.startDate)
        val endDate = DateTime(ride.endDate)

        dispatchRideRange(startDate, endDate)
    }

    private fun dispatchRideRange(startDate: DateTime, endDate: DateTime) {
        // Reads the bike from the store again rather than using the snapshot. It dispatches the
        // period and a bike refresh only if a bike is present.
        val bike = AppStore.instance.state.bikeState.bike

        if (bike != null) {
            AppStore.instance.dispatch(StatsPeriodSelected(bike.id, startDate, endDate))
            AppStore.instance.dispatch(RefreshBikeAction(bike.id))
        }
    }

    /**
     * Updating and error states leave bluetoothAvailable untouched. A ready state sets it to true
     * only when it holds a ride and the Bluetooth feature is on; for example, ready with no ride
     * gives false. Any other state changes nothing.
     */
    override fun onStateChanged(newState: BatteryState) {
        if (newState.isUpdating()) {
            return
        }

        if (newState.error() != null) {
            return
        }

        if (newState.isReady()) {
            if (newState.ride() != null) {
                if (AppStore.instance.state.featuresState.features?.bluetooth == true) {
                    bluetoothAvailable.value = true
                    return
                }
            }
            bluetoothAvailable.value = false
        }
    }

    /**
     * Narrows the subscription to batteryState and drops emissions equal to the previous one, so
     * onStateChanged runs only on actual changes.
     */
    private fun mapAppState(appState: Subscription<AppState>): Subscription<BatteryState> {
        return appState.select { selectTrackingState(it) }
            .distinctUntilChanged { oldState, newState ->
                isSameTrackingState(oldState, newState)
            }
    }

    private fun selectTrackingState(it: AppState) = it.batteryState

    private fun isSameTrackingState(oldState: BatteryState, newState: BatteryState) = oldState == newState

    fun subscribeToAppStore() {
        AppStore.instance.subscribe(
            this
        ) { appState: Subscription<AppState> ->
            mapAppState(
                appState
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        AppStore.instance.unsubscribe(this)
    }

    /**
     * Dispatches RidesRefreshAction with the shown ride's id; without a loaded ride nothing
     * happens.
     */
    fun requestRideDeletion() {
        val ride = _ride.value ?: return
        val rideId = ride.id
        AppStore.instance.dispatch(RidesRefreshAction(rideId))
    }
}
