/*
 * Middleware that answers FetchAccessoriesAction by fetching bike features on an IO thread and
 * dispatching BikeFeaturesLoaded or SaveFailed on the main thread. The action itself is then
 * passed on to next.
 */
package app.bike3

import app.action.BikeFeaturesLoaded
import app.action.FetchAccessoriesAction
import app.action.SaveFailed
import com.privalio.ctkit.sdk.service.BikeService
import redux.Action
import store.AppState
import store.AppStore

fun loadBikeFeatures(bikeId: String?, dispatch: (Action) -> Unit) {
    // A null bikeId does not skip the request; a fixed literal id is requested instead.
    val id = bikeId ?: "9999999"
    val disposable = BikeService().fetchBikeFeatures(id)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                dispatch(BikeFeaturesLoaded(it))
            }, {
                dispatch(SaveFailed(it))
            })
    // The subscription is handed to the shared AppStore instance.
    AppStore.instance().addDisposable(disposable)

}

private val bikeFeaturesEffects: ((Action) -> Unit, () -> AppState?) -> ((Action) -> Unit) -> (Action) -> Unit =
        { dispatch, _ ->
            { next ->
                { action ->
                    when (action) {
                        is FetchAccessoriesAction -> {
                            loadBikeFeatures(action.bikeId, dispatch)
                        }
                    }
                    // Forwarding happens right after the request starts, so downstream sees
                    // FetchAccessoriesAction before its result arrives.
                    next(action)
                }
            }
        }


fun getBikeFeaturesMiddleware(): ((Action) -> Unit, () -> AppState?) -> ((Action) -> Unit) -> (Action) -> Unit {
    return bikeFeaturesEffects
}
