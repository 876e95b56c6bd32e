/*
 * Middleware that starts bike-state side effects and passes each action on unchanged. A selected
 * bike id starts a fetch of that bike's state, which comes back as BikeStateAction or ErrorAction.
 * A flag refresh first sets the powered-on flag, then dispatches the bike selection again, so the
 * state is fetched afresh. The curried lambdas follow the store's shape: the store supplies
 * dispatch and getState, then next, and each action runs through handleAction. Results arrive on
 * the Android main thread, and every subscription is added to AppStore's shared disposables.
 */
package app.bike3

import app.action.BikeIdSelectedAction
import app.action.BikeStateAction
import app.action.ErrorAction
import app.action.FlagRefreshAction
import app.action.InviteFailed
import app.appstore.AppState
import app.appstore.AppStore
import app.rx.IoScheduler
import app.store.Action
import com.privalio.ctkit.sdk.data.CTBikeStateModel
import com.privalio.ctkit.sdk.service.BikeStateService
import java.util.HashMap

private val bikeStateMiddleware: ((Action) -> Unit, () -> AppState) -> ((Action) -> Unit) -> (Action) -> Unit = { dispatch: (Action) -> Unit, getState: () -> AppState ->
    createMiddleware(dispatch, getState)
}

private fun createMiddleware(
    dispatch: (Action) -> Unit,
    getState: () -> AppState
): (next: (Action) -> Unit) -> (Action) -> Unit {
    return { next: (Action) -> Unit -> chainNext(dispatch, next) }
}

private fun chainNext(
    dispatch: (Action) -> Unit,
    next: (Action) -> Unit
): (Action) -> Unit {
    return { action: Action -> handleAction(dispatch, next, action) }
}

private fun handleAction(
    dispatch: (Action) -> Unit,
    next: (Action) -> Unit,
    action: Action
) {
    // The request is only started here. next runs straight away without waiting for the result, so
    // reducers normally see the triggering action before any result action.
    if (action is BikeIdSelectedAction) {
        fetchBikeState(action.bikeId(), dispatch)
    } else if (action is FlagRefreshAction) {
        loadDeviceStatus(action.bikeId(), action.enabled(), dispatch)
    }
    next(action)
}

/**
 * On success, BikeIdSelectedAction(bikeId) is dispatched again, which this middleware answers by
 * fetching the bike state. A failure dispatches InviteFailed instead.
 */
fun loadDeviceStatus(bikeId: Int, poweredOn: Boolean, dispatch: (Action) -> Unit) {
    // A new service instance is made for each call, and the request is subscribed on the io
    // scheduler.
    BikeStateService().setPoweredOn(bikeId, poweredOn)
            .subscribeOn(IoScheduler.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                toStatusAction(dispatch, bikeId, it)
            }, {
                toLoadErrorAction(dispatch, it)
            }).let { AppStore.disposables().add(it) }

}

private fun toStatusAction(dispatch: (Action) -> Unit, bikeId: Int, map: HashMap<String, Any>) {
    dispatch(BikeIdSelectedAction(bikeId))
}

private fun toLoadErrorAction(dispatch: (Action) -> Unit, e: Throwable) {
    dispatch(InviteFailed(e))
}

/**
 * Returns the same lambda on every call, and the middleware keeps no per-call state.
 */
fun getBikeStateMiddleware(): ((Action) -> Unit, () -> AppState) -> ((Action) -> Unit) -> (Action) -> Unit {
    return bikeStateMiddleware
}

fun fetchBikeState(bikeId: Int, dispatch: (Action) -> Unit) {
    BikeStateService().fetchState(bikeId)
            .subscribeOn(IoScheduler.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                toBikeStateAction(dispatch, it)
            }, {
                toFetchErrorAction(dispatch, it)
            }).let { AppStore.disposables().add(it) }
}

private fun toBikeStateAction(dispatch: (Action) -> Unit, model: CTBikeStateModel) {
    dispatch(BikeStateAction(model))
}

private fun toFetchErrorAction(dispatch: (Action) -> Unit, e: Throwable) {
    dispatch(ErrorAction(e))
}
