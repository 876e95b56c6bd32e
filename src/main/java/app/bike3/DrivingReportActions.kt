/*
 * Middleware that loads driving-behaviour reports when a date range is selected.
 * handleReportAction marks the reports as loading, starts four requests for the range and then
 * passes the original action to next. The four results are zipped into CombinedReports and
 * unpacked into one DrivingReportsLoaded, or a failure becomes DrivingReportsFailed. Both arrive
 * on the Android main thread. The subscription is kept in AppStore's shared disposables rather
 * than tied to a screen.
 */
package app.bike3

import app.action.DateRangeSelected
import app.action.DrivingReportsFailed
import app.action.DrivingReportsLoaded
import app.action.DrivingReportsLoading
import app.appstore.AppState
import app.appstore.AppStore
import app.rx.IoScheduler
import app.reports.ReportType
import app.state.CombinedReports
import app.store.Action
import com.privalio.ctkit.sdk.data.CTDrivingBehaviourReportModel
import com.privalio.ctkit.sdk.service.DrivingBehaviourService
import io.reactivex.Observable
import io.reactivex.functions.Function4
import java.util.Date

private val drivingReportsMiddleware: ((Action) -> Unit, () -> AppState) -> ((Action) -> Unit) -> (Action) -> Unit = { dispatch: (Action) -> Unit, getState: () -> AppState ->
    createMiddleware(dispatch, getState)
}

private fun createMiddleware(
    dispatch: (Action) -> Unit,
    getState: () -> AppState
): (next: (Action) -> Unit) -> (Action) -> Unit {
    return { next: (Action) -> Unit -> bindDispatch(dispatch, next) }
}

private fun bindDispatch(
    dispatch: (Action) -> Unit,
    next: (Action) -> Unit
): (Action) -> Unit {
    return { action: Action -> handleReportAction(dispatch, next, action) }
}

private fun handleReportAction(
    dispatch: (Action) -> Unit,
    next: (Action) -> Unit,
    action: Action
) {
    if (action is DateRangeSelected) {
        // Dispatched first so reducers enter the loading state before a result action can arrive.
        // It goes through the full chain, but it is not a DateRangeSelected, so this middleware
        // does not start another load. The id given to the requests is the action's id().
        dispatch(DrivingReportsLoading())
        loadDrivingReports(action.id(), action.from(), action.till(), dispatch)
    }
    next(action)
}

/**
 * Fetches global and per-bike (id bikeId) reports, each by time of day and by day of week. zip emits
 * only once all four have produced a value. If any one fails, only DrivingReportsFailed is
 * dispatched.
 */
fun loadDrivingReports(bikeId: Int, from: Date, till: Date, dispatch: (Action) -> Unit) {
    // The order of the four sources fixes the order of the lambda's arguments. Time of day comes
    // first, global then per-bike, followed by day of week in the same order, which matches the
    // CombinedReports constructor.
    Observable.zip(DrivingBehaviourService().fetchGlobalDrivingBehaviour2(from, till, ReportType.TIME_OF_DAY),
            DrivingBehaviourService().fetchDrivingBehaviour2(bikeId, from, till, ReportType.TIME_OF_DAY),
            DrivingBehaviourService().fetchGlobalDrivingBehaviour2(from, till, ReportType.DAY_OF_WEEK),
            DrivingBehaviourService().fetchDrivingBehaviour2(bikeId, from, till, ReportType.DAY_OF_WEEK),
            Function4<CTDrivingBehaviourReportModel, CTDrivingBehaviourReportModel, CTDrivingBehaviourReportModel, CTDrivingBehaviourReportModel, CombinedReports> { globalUserReport, userReport, dailyGlobalUserReport, dailyUserReport ->
                return@Function4 combineReports(globalUserReport, userReport, dailyGlobalUserReport, dailyUserReport)
            })
            .subscribeOn(IoScheduler.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                toSuccessAction(dispatch, it)
            }, {
                toErrorAction(dispatch, it)
            }).let { AppStore.disposables().add(it) }
}

private fun combineReports(globalUserReport: CTDrivingBehaviourReportModel, userReport: CTDrivingBehaviourReportModel, dailyGlobalUserReport: CTDrivingBehaviourReportModel, dailyUserReport: CTDrivingBehaviourReportModel): CombinedReports {
    return CombinedReports(globalUserReport, userReport, dailyGlobalUserReport, dailyUserReport)
}

private fun toSuccessAction(dispatch: (Action) -> Unit, report: CombinedReports) {
    // Splits the combined value back into its four reports, in the order they were fetched.
    dispatch(DrivingReportsLoaded(report.globalUserReport(), report.userReport(), report.dailyGlobalUserReport(), report.dailyUserReport()))
}

private fun toErrorAction(dispatch: (Action) -> Unit, e: Throwable) {
    dispatch(DrivingReportsFailed(e))
}

fun getDrivingReportsMiddleware(): ((Action) -> Unit, () -> AppState) -> ((Action) -> Unit) -> (Action) -> Unit {
    return drivingReportsMiddleware
}
