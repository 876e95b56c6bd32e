/*
 * Loads bike statistics for three adjacent intervals around a base date and publishes them
 * together as one BikeStatusRepository. The middleware takes the base date and interval from the
 * action or from the store's statisticsState. loadIntervalStatistics snaps that date to interval
 * bounds with startOfInterval and endOfInterval and steps one interval each way with shiftDate. It
 * then fires three fetches and zips their results. The selected bike and the statistics state are
 * read from AppStore directly, not through the state getter passed to the middleware.
 */
package app.bike3

import app.action.ModelLoadedAction
import app.action.ResultAction
import app.action.TripRefreshAction
import app.action.TripResetAction
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.core.AppState
import app.core.AppStore
import app.state.BikeStatusRepository
import app.state.Period2
import app.store.Action
import com.privalio.ctkit.sdk.service.StatisticsService
import io.reactivex.Observable
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.Period
import java.util.Calendar
import java.util.Date

/**
 * Statistics interval loader.
 *  - On TripResetAction: loads the current month
 *  - On ResultAction (interval change): loads intervals around the selected date
 *  - On TripRefreshAction: moves one interval back or forward and logs the picked date
 *  - Fetches three windows: previous, current and next interval
 *  - Builds a BikeStatusRepository and emits ModelLoadedAction
 */
object StatisticsRangeEpic {

    private val epic: ((Action) -> Unit, () -> AppState) -> ((Action) -> Unit) -> (Action) -> Unit = { dispatch, _ ->
        { next ->
            { action ->
                when (action) {
                    is TripResetAction -> {
                        loadIntervalStatistics(Date(), Period2.MONTH, dispatch)
                    }
                    is ResultAction -> {
                        // The ResultAction supplies the new interval, while the date stays the one
                        // already held in statisticsState.
                        val compState = AppStore.store().state.statisticsState
                        loadIntervalStatistics(compState.date, action.result, dispatch)
                    }
                    is TripRefreshAction -> {
                        val compState = AppStore.store().state.statisticsState
                        val newDate = shiftDate(compState.date,compState.interval,action.forward)
                        val startDate = startOfInterval(newDate,compState.interval)
                        // The span runs from the start of the shifted interval to today, counted
                        // in whole local dates.
                        val period = Period(LocalDate.fromDateFields(startDate),LocalDate.fromDateFields(Date()))

                        // Months count as 30 days each: a span of 2 months, 1 week and 3 days
                        // gives 60 + 7 + 3 = 70. The value is negative when the shifted interval
                        // starts after today.
                        val daysAgo = period.months * 30 + period.weeks * 7 + period.days

                        Analytics.trackEvent(AnalyticsEvent.BIKE_STATISTICS_DATE_PICKING,mapOf("days" to daysAgo))

                        loadIntervalStatistics(newDate, compState.interval, dispatch)
                    }
                }
                next(action)
            }
        }
    }

    fun getMiddleware() = epic

    fun shiftDate(date: Date, interval: Period2, forward: Boolean): Date {
        val calendar = Calendar.getInstance().apply { time = date }
        // Adds or subtracts one unit of the Calendar field the interval maps to. Calendar.add
        // carries into larger fields, so a step across a year boundary also changes the year.
        calendar.add(interval.calendarField, if (forward) 1 else -1)
        return calendar.time
    }

    fun loadIntervalStatistics(baseDate: Date, interval: Period2, dispatch: (Action) -> Unit) {
        // With no selected bike nothing is fetched and no action is dispatched.
        val bike = AppStore.store().state.bikeState.selectedBike ?: return
        val dateStart = startOfInterval(baseDate, interval)
        val dateEnd = endOfInterval(baseDate, interval)
        val dateStartPrev = shiftDate(dateStart, interval, false)
        // The previous window ends 1 ms before the current start, and the next window starts
        // exactly one interval after it. The three windows are therefore contiguous and do not
        // overlap.
        val dateEndPrev = Date(dateStart.time - 1)
        val dateStartNext = shiftDate(dateStart, interval, true)
        val dateEndNext = endOfInterval(dateStartNext, interval)

        val creationDate = bike.creationDate

        // Bike created after the requested interval: load the interval of the creation date instead.
        if (creationDate != null && creationDate.after(dateEnd)) {
            loadIntervalStatistics(creationDate, interval, dispatch)
            return
        }
        // Interval starts in the future: load the interval of today instead.
        if (Date().before(dateStart)) {
            loadIntervalStatistics(Date(), interval, dispatch)
            return
        }

        val statisticsPrev = StatisticsService().fetchStatistics(bike.id, interval.requestValue, dateStartPrev, dateEndPrev)
        val statisticsCurrent = StatisticsService().fetchStatistics(bike.id, interval.requestValue, dateStart, dateEnd)
        val statisticsNext = StatisticsService().fetchStatistics(bike.id, interval.requestValue, dateStartNext, dateEndNext)

        // zip emits only once all three requests have produced a value. An error from any of them
        // goes to the logging handler and dispatches nothing.
        val disposable = Observable.zip(statisticsPrev, statisticsCurrent, statisticsNext,
            { stats1, stats2, stats3 ->
                BikeStatusRepository(baseDate, dateStart, dateEnd, stats1, stats2, stats3)
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ result -> dispatch(ModelLoadedAction(result)) },
                { error -> android.util.Log.w("StatisticsRangeEpic", "Statistics load failed", error) })
        AppStore.disposables().add(disposable)
    }

    fun endOfInterval(date: Date, interval: Period2): Date {
        val start = startOfInterval(date, interval)
        // The end is the next interval's start minus one millisecond, which is the last
        // millisecond that still belongs to this interval.
        val end = shiftDate(start, interval, true).time - 1
        return Date(end)
    }

    fun startOfInterval(date: Date, interval: Period2): Date {
        // The start of day is taken in the default time zone. For WEEK, Joda's day 1 is the ISO
        // Monday, so a Thursday at 15:30 or a Sunday both map to the preceding Monday at 00:00.
        // For MONTH, the 17th maps to the 1st.
        var startDate = DateTime(date).withTimeAtStartOfDay()
        when (interval) {
            Period2.DAY -> {}
            Period2.WEEK -> startDate = startDate.withDayOfWeek(1) // Monday
            Period2.MONTH -> startDate = startDate.withDayOfMonth(1) // First day of month
        }
        return startDate.toDate()
    }
}
