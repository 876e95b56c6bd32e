/*
 * On a ListResetAction, requests daily statistics for the current calendar month and dispatches
 * StatisticsLoadedAction with the list, or ListErrorAction on failure. The month bounds come from
 * Joda DateTime in the default time zone and are converted to java.util.Date for the service call.
 * Every action is then passed on to next.
 */
package app.bike3

import org.rekotlin.Action
import app.action.ListErrorAction
import app.action.ListResetAction
import app.action.StatisticsLoadedAction
import app.statistics.StatisticType
import app.store.AppState
import app.store.AppStore
import com.privalio.ctkit.sdk.data.Statistics
import com.privalio.ctkit.sdk.service.StatisticsService
import java.util.Date
import org.joda.time.DateTime

val statsEpic: ((Action) -> Unit, () -> AppState?) -> ((action: Action) -> Unit) -> (action: Action) -> Unit =
    { dispatch: (Action) -> Unit, _: () -> AppState? ->

        { next: (Action) -> Unit ->

            { action: Action ->

                when (action) {

                    is ListResetAction -> {
                        // Start of the first day of the current month
                        val origin = DateTime.now().withDayOfMonth(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).toDate()
                        // End of the last day of the current month
                        val dest = DateTime.now().withDayOfMonth(DateTime.now().dayOfMonth().maximumValue).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).toDate()
                        // The action's page is passed as the id argument of the statistics
                        // request.
                        loadStatistics(action.page, StatisticType.DAILY, origin, dest, dispatch)
                    }
                    else -> {

                    }
                }
                next(action)
            }
        }
    }

/**
 * Fetches on the io scheduler, dispatches on the main thread, and keeps the subscription in
 * AppStore.disposables.
 */
fun loadStatistics(id: Int, type: StatisticType, from: Date, till: Date, dispatch: (Action) -> Unit) {
    val onSuccess = { data: List<Statistics> -> dispatch(StatisticsLoadedAction(data)) }
    val disposable = StatisticsService().fetchStatistics(id, type, from, till)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                    onSuccess,
                    { dispatch(ListErrorAction(it)) }
            )
    AppStore.disposables.add(disposable)
}
