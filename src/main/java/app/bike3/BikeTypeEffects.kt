/*
 * Loads the bike type for a BikeAction's article number. The middleware starts the request and
 * then forwards the action, and the result returns on the main thread as BikeTypeLoadedAction or
 * BikeActionError.
 */
package app.bike3

import app.action.BikeAction
import actions.BikeActionError
import app.action.BikeTypeLoadedAction
import com.privalio.ctkit.sdk.service.BikeTypeService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware
import store.AppState
import store.disposables

private fun loadBikeType(currentBike: String?, dispatch: DispatchFunction) {
    // A null article number sends no request.
    currentBike?.let {
        BikeTypeService().fetchBikeTypeByArticleNumber(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dispatch(BikeTypeLoadedAction(it)) }, { dispatch(BikeActionError(it)) })
                .let { disposables.add(it) }
    }
}

val bikeTypeMiddleware: Middleware<AppState> = { dispatch, _ -> { next -> { action ->
    when (action) {
        is BikeAction -> {
            loadBikeType(action.bike, dispatch)
        }
    }
    next(action)
}}}
