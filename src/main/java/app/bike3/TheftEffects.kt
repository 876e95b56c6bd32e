/*
 * Loads and reports theft cases in response to actions. DealersRequestedAction and
 * FetchTheftCaseAction both load one case by id, and ReportTheftAction patches a case with a
 * police report value. Each request runs on the io scheduler and returns its outcome as an action
 * on the main thread. The triggering action is always forwarded afterwards.
 */
package app.bike3

import app.action.DealersErrorAction
import app.action.DealersRequestedAction
import actions.FetchTheftCaseAction
import actions.ReportTheftAction
import app.action.ReportTheftFailedAction
import app.action.TheftCaseLoadedAction
import app.action.TheftCaseReportedAction
import com.privalio.ctkit.sdk.service.TheftCaseService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware
import store.AppState
import store.disposables

val theftMiddleware: Middleware<AppState> = { dispatch, _ -> { next -> { action ->
    when (action) {
        // The theft screens request the selected bike's case as its dealers (DealerState).
        is DealersRequestedAction -> fetchTheftCase(action.bikeId, dispatch)
        is FetchTheftCaseAction -> {
            fetchTheftCase(action.id, dispatch)
        }
        is ReportTheftAction -> {
            reportTheft(action.id, action.policeReport, dispatch)
        }
    }
    next(action)
}}}


/**
 * A load failure is dispatched as DealersErrorAction for both of the action types that lead here.
 */
fun fetchTheftCase(id: Int, dispatch: DispatchFunction) {
    TheftCaseService().fetchSingleTheftCase(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dispatch(TheftCaseLoadedAction(it)) }, { dispatch(DealersErrorAction(it)) })
            .let { disposables.add(it) }
}

/**
 * The server's reply is dispatched as TheftCaseReportedAction, and a failure as
 * ReportTheftFailedAction.
 */
fun reportTheft(id: Int, policeId: String, dispatch: DispatchFunction) {
    TheftCaseService().patchTheftCase2(id, policeId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ dispatch(TheftCaseReportedAction(it)) }, { dispatch(ReportTheftFailedAction(it)) })
        .let { disposables.add(it) }
}
