/*
 * Middleware that starts a location fetch for the given id when a request action passes through,
 * either from local midnight to now or over a range supplied with the action. Each fetch
 * subscribes on the RxJava I/O scheduler and reports back through dispatch on the Android main
 * thread, as a loaded/updated action or an error action. Its subscription is added to AppStore's
 * disposables. The triggering action is passed on to next in every case.
 */
package app.bike3

import app.action.ItemsErrorAction
import app.action.ItemsRequestedAction
import app.action.LocationsLoadedAction
import app.action.LocationsUpdatedAction
import app.action.RangeErrorAction
import app.action.RangeRequestedAction
import app.core.AppState
import app.core.AppStore
import app.store.Action
import com.privalio.ctkit.sdk.service.LocationService
import org.joda.time.DateTime
import java.util.Date

/**
 * Location loading.
 *  - Loads the locations of today on ItemsRequestedAction
 *  - Loads the locations of an arbitrary date range on RangeRequestedAction
 */
object BikeStatisticsEpic {

    /**
     * Curried middleware: it takes the store's dispatch and a state getter (unused), then the next
     * handler, then each action. Fetches are only started here, not awaited, so next runs before
     * any result arrives.
     */
    private val epic: ((Action) -> Unit, () -> AppState) -> ((Action) -> Unit) -> (Action) -> Unit = { dispatch, _ ->
        { next ->
            { action ->
                when (action) {
                    is ItemsRequestedAction -> {
                        loadTodayStatistics(action.id, dispatch)
                    }
                    is RangeRequestedAction -> {
                        loadStatisticsRange(action.id, action.startDate, action.endDate, dispatch)
                    }
                }
                next(action)
            }
        }
    }

    fun getMiddleware() = epic

    private fun loadTodayStatistics(id: Int, dispatcher: (Action) -> Unit) {
        // Seconds and milliseconds are zeroed: at 14:05:09.347 the start becomes
        // 00:00:00.000 of the same day, in the default time zone.
        val startOfDay = DateTime.now()
            .withHourOfDay(0)
            .withMinuteOfHour(0)
            .withSecondOfMinute(0)
            .withMillisOfSecond(0)
        // The end is the current instant, so the window runs from midnight to now. It is read
        // separately from startOfDay, a few milliseconds later.
        val endOfToday = DateTime.now()
        val disposable = LocationService().fetchLocations(id, startOfDay.toDate(), endOfToday.toDate())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { result -> dispatcher(LocationsLoadedAction(result)) },
                { error -> dispatcher(ItemsErrorAction(error)) }
            )
        AppStore.disposables().add(disposable)
    }

    /**
     * Same pipeline as the today load, but the dates go through unchanged. Success and failure are
     * reported as LocationsUpdatedAction and RangeErrorAction instead.
     */
    private fun loadStatisticsRange(id: Int, startDate: Date, endDate: Date, dispatcher: (Action) -> Unit) {
        val disposable = LocationService().fetchLocations(id, startDate, endDate)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { result -> dispatcher(LocationsUpdatedAction(result)) },
                { error -> dispatcher(RangeErrorAction(error)) }
            )
        AppStore.disposables().add(disposable)
    }
}
