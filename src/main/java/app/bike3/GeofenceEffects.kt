/*
 * Middleware that drives geofence create, update, delete and listing through GeofenceService and
 * dispatches each outcome as an action. Actions chain through this same middleware: a successful
 * create, update or delete reloads the current bike's geofences, and the resulting GeofencesLoaded
 * starts a month-to-date stats fetch for every listed geofence. The current bike is read from
 * AppStore's state at reload time. Every action is forwarded to next after its request starts,
 * without waiting for the result.
 */
package app.bike3

import app.action.DeleteGeofenceAction
import app.action.FetchGeofencesAction
import app.action.GeofenceCreated
import app.action.GeofenceFailedAction
import app.action.GeofenceLoaded
import app.action.GeofenceRemovedAction
import app.action.GeofenceSelected
import app.action.GeofenceStatsLoaded
import app.action.GeofenceSyncErrorAction
import app.action.GeofenceUpdated
import app.action.GeofencesErrorAction
import app.action.GeofencesFailedAction
import app.action.GeofencesLoaded
import app.action.ListErrorAction2
import com.privalio.ctkit.sdk.data.Geofence
import com.privalio.ctkit.sdk.data.GeofenceStats
import com.privalio.ctkit.sdk.service.GeofenceService
import io.reactivex.Observable
import org.joda.time.DateTime
import redux.Action
import store.AppState
import store.AppStore

/**
 * Reads the bike straight from the store state rather than from the middleware's state getter;
 * with no bike set, nothing is loaded or dispatched.
 */
private fun loadCurrentBike(dispatch: (Action) -> Unit) {
    val state = AppStore.store().state()
    val bike = state.bikeState().bike()
    bike?.let {
        loadGeofencesForBike(it.id, dispatch)
    }
}

private fun loadGeofenceStats(geofences: List<Geofence>, dispatch: (Action) -> Unit) {
    // An empty list dispatches empty stats at once, because zip over no sources completes without
    // emitting and no stats action would follow.
    if (geofences.isEmpty()) {
        dispatch(GeofenceStatsLoaded(arrayListOf<GeofenceStats>()))
        return
    }
    val now = DateTime.now()
    // Midnight on day 1 of the current month, in the default time zone. A call on day 15 at 14:30
    // covers day 1 at 00:00:00.000 through day 15 at 14:30.
    val startOfMonth = DateTime.now().withDayOfMonth(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)

    // One stats request per geofence, built in list order.
    val observables = geofences.map { it.id }.map { id ->
        GeofenceService().fetchGeofenceStats(id, startOfMonth.toDate(), now.toDate())
    }

    // The zipped results arrive as one array, wrapped as the single element of a list
    val disposable = Observable.zip<GeofenceStats, List<Array<Any>>>(observables) { args ->
        listOf(args)
    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({

                val stats = arrayListOf<GeofenceStats>()
                // The single element is the zipped array, and its entries follow the order of the
                // geofence list.
                val s = it.first()
                s.forEach {
                    // zip hands the values over as Any, so each one is cast back to GeofenceStats.
                    stats.add(it as GeofenceStats)
                }

                dispatch(GeofenceStatsLoaded(stats))
            }, {
                // zip fails as soon as any one stats request fails, so a single failure yields
                // ListErrorAction2 and no partial stats are dispatched.
                dispatch(ListErrorAction2(it))
            })

    AppStore.instance().addDisposable(disposable)
}

/**
 * Lists a bike's geofences; a success feeds back into this middleware as GeofencesLoaded, which
 * then loads stats.
 */
private fun loadGeofencesForBike(bikeId: Int, dispatch: (Action) -> Unit) {
    val disposable = GeofenceService().listGeofences(bikeId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                dispatch(GeofencesLoaded(it))
            }, {
                dispatch(GeofencesFailedAction(it))
            })

    AppStore.instance().addDisposable(disposable)
}

private fun deleteGeofence(id: Int, dispatch: (Action) -> Unit) {

    val disposable = GeofenceService().deleteGeofence2(id)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                dispatch(GeofenceRemovedAction(it))
            }, {
                dispatch(GeofenceSyncErrorAction(it))
            })
    AppStore.instance().addDisposable(disposable)
}

private fun createGeofence(index: Int, geofence: Geofence, dispatch: (Action) -> Unit) {
    // Without a name or center the request is skipped and no action is dispatched.
    val name = geofence.name ?: return
    val center = geofence.center ?: return
    val radius = geofence.radius

    // The index from the triggering action is passed to the service together with the geofence's
    // fields.
    val disposable = GeofenceService().createNamedGeofence(index, name, center, radius)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ data ->
                dispatch(GeofenceLoaded(data))
            }, { error ->
                dispatch(GeofencesErrorAction(error))
            })


    AppStore.instance().addDisposable(disposable)

}

private fun updateGeofence(geofence: Geofence, dispatch: (Action) -> Unit) {
    // The whole geofence object is sent, and success returns as GeofenceUpdated, which triggers a
    // reload.
    val disposable = GeofenceService().updateGeofence(geofence)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                dispatch(GeofenceUpdated(it))
            }, {
                dispatch(GeofenceFailedAction(it))
            })
    AppStore.instance().addDisposable(disposable)
}


private val geofenceEffects: ((Action) -> Unit, () -> AppState?) -> ((Action) -> Unit) -> (Action) -> Unit =
        { dispatch, _ ->
            { next ->
                { action ->

                    when (action) {
                        is FetchGeofencesAction -> {
                            val id = action.bikeId
                            loadGeofencesForBike(id, dispatch)
                        }
                        is DeleteGeofenceAction -> {
                            deleteGeofence(action.id, dispatch)
                        }
                        is GeofenceCreated -> {
                            // GeofenceCreated is answered with an update request for the geofence
                            // it carries.
                            updateGeofence(action.geofence, dispatch)
                        }
                        is GeofenceSelected -> {
                            // GeofenceSelected is answered with a create request using its index
                            // and geofence.
                            createGeofence(action.index, action.geofence, dispatch)
                        }
                        is GeofenceLoaded -> {
                            // Results of create, update and delete each reload the current bike's
                            // list, which in turn refreshes stats.
                            loadCurrentBike(dispatch)
                        }
                        is GeofenceUpdated -> {
                            loadCurrentBike(dispatch)
                        }
                        is GeofenceRemovedAction -> {
                            loadCurrentBike(dispatch)
                        }
                        is GeofencesLoaded -> {
                            val geofences = action.geofences
                            // Stats cover exactly the geofences in this loaded list.
                            loadGeofenceStats(geofences, dispatch)
                        }
                    }

                    // Forwarding lets reducers store the action's data while requests started
                    // above run in the background.
                    next(action)
                }
            }
        }


fun getGeofenceMiddleware(): ((Action) -> Unit, () -> AppState?) -> ((Action) -> Unit) -> (Action) -> Unit {
    return geofenceEffects
}
