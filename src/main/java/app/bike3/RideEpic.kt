/*
 * Middleware that turns ride actions into RideService2 calls and reports each outcome as a success
 * or failure action. CallerAction loads a page of rides, RidesResetAction creates a ride through
 * updateRide, RidesPendingAction updates one through saveRide, and RidesRefreshAction deletes one.
 * A successful delete dispatches RideDeletedAction, which this epic answers with refreshRides,
 * which in turn dispatches a BIKE_REFRESH CallerAction to reload the first page. Every request
 * runs on the io scheduler, delivers on the main thread and is registered in AppStore.disposables.
 */
package app.bike3

import org.rekotlin.Action
import app.action.CallerAction
import app.action.RideActionType
import app.action.RideDeleteFailedAction
import app.action.RideDeletedAction
import app.action.RideLoaded
import app.action.RideUpdateFailedAction
import app.action.RideUpdatedAction
import app.action.RidesErrorAction
import app.action.RidesFailedAction
import app.action.RidesLoadedAction
import app.action.RidesLoadingAction
import app.action.RidesPendingAction
import app.action.RidesRefreshAction
import app.action.RidesResetAction
import app.store.AppState
import app.store.AppStore
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.data.pagination.Envelope
import com.privalio.ctkit.sdk.service.RideService2

val rideEpic: ((Action) -> Unit, () -> AppState?) -> ((action: Action) -> Unit) -> (action: Action) -> Unit =
    { dispatch: (Action) -> Unit, getState: () -> AppState? ->

        { next: (Action) -> Unit ->

            { action: Action ->


                when (action) {

                    is CallerAction -> {
                        RidesLoadingAction()
                        // A bike refresh starts again at the first page, otherwise the next page is loaded
                        if (action.type == RideActionType.BIKE_REFRESH) {
                            loadRides(action.bikeId, dispatch, 1)
                        } else {
                            // Uses the page stored in ridesState, so page 3 loads page 4; when
                            // getState returns null, nothing is loaded.
                            getState()?.let { loadRides(action.bikeId, dispatch, it.ridesState.page + 1) }
                        }
                    }

                    is RidesResetAction -> {
                        val bikeId = action.bikeId
                        val ride = action.ride
                        // Sends the ride's fields to createRide2 for this bike, and RideLoaded is
                        // dispatched on success.
                        updateRide(bikeId, ride, dispatch)
                    }

                    is RidesRefreshAction -> {
                        deleteRide(action.rideId, dispatch)

                    }
                    is RidesPendingAction -> {
                        // Sends the ride to the service's updateRide call.
                        saveRide(action.ride, dispatch)
                    }
                    is RideDeletedAction -> {
                        // Once a delete succeeds, the list is reloaded from the first page of the
                        // selected bike.
                        refreshRides(dispatch)
                    }
                    else -> Unit
                }

                // Every action, handled or not, continues down the chain after its request has
                // started.
                next(action)

            }
        }
    }


/**
 * On success, dispatches the ride returned by the service rather than the ride that was sent.
 */
private fun saveRide(ride: Ride, dispatch: (Action) -> Unit) {
    val onSuccess = { result: Ride ->
        dispatch(
                RideUpdatedAction(
                        result
                )
        )
    }
    val disposable = RideService2().updateRide(ride)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                    onSuccess,
                    { dispatch(RideUpdateFailedAction(it)) }
            )
    AppStore.disposables.add(disposable)
}

/**
 * Always requests 50 rides per page and dispatches the envelope together with the page number that
 * was asked for.
 */
private fun loadRides(bikeId: Int, dispatch: (Action) -> Unit, page: Int) {
    val onSuccess = { envelope: Envelope<List<Ride>> ->
        dispatch(
                RidesLoadedAction(
                        envelope,
                        page
                )
        )
    }
    val disposable = RideService2().fetchRidesPage(bikeId, page, 50)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                    onSuccess,
                    { dispatch(RidesErrorAction(it)) }
            )
    AppStore.disposables.add(disposable)
}

/**
 * Reads the bike from AppStore.store and not from a passed-in getter; if no bike is selected, it
 * dispatches nothing.
 */
fun refreshRides(dispatch: (Action) -> Unit) {
    val bike: Bike? = AppStore.store.state.bikeState.bike
    if (bike != null) {
        dispatch(
                CallerAction(
                        bike.id,
                        RideActionType.BIKE_REFRESH
                )
        )
    }
}

private fun updateRide(bikeId: Int, ride: Ride, dispatch: (Action) -> Unit) {
    // If the start date, end date, name or ride type is null, the function returns without a
    // request and without dispatching any action.
    val startDate = ride.getStartDate() ?: return
    val endDate = ride.getEndDate() ?: return
    val name = ride.getName() ?: return
    val rideType = ride.getRideType() ?: return
    val onSuccess = { result: Ride ->
        dispatch(
                RideLoaded(
                        result
                )
        )
    }
    val disposable = RideService2().createRide2(
            bikeId,
            startDate,
            endDate,
            name,
            rideType
    )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                    onSuccess,
                    { dispatch(RidesFailedAction(it)) }
            )
    AppStore.disposables.add(disposable)
}

private fun deleteRide(rideId: Int, dispatch: (Action) -> Unit) {
    // Forwards the Int emitted by deleteRide2 unchanged inside RideDeletedAction.
    val onSuccess = { it: Int ->
        dispatch(
                RideDeletedAction(
                        it
                )
        )
    }
    val disposable = RideService2().deleteRide2(rideId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                    onSuccess,
                    { dispatch(RideDeleteFailedAction(it)) }
            )
    AppStore.disposables.add(disposable)

}
