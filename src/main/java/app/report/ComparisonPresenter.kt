/*
 * Subscribes to the comparison slice of the app store, caches the latest loaded slice and draws it
 * on the view. It also turns two lists of statistics into two on-screen figures, each with a
 * percentage change: an average and a first reading. bindView attaches the view, subscribes, and
 * then dispatches a reset followed by a monthly result request. onStateChanged updates the loading
 * indicator for every slice. renderState replays the cached slice. requestRefresh clears that
 * cache before asking the store for fresh trips.
 */
package app.report

import app.action.ResultAction
import app.action.TripRefreshAction
import app.action.TripResetAction
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.core.AppState
import app.core.AppStore
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import app.state.ComparisonState
import app.state.Period2
import app.state.StatisticType
import app.view.ComparisonView
import base.BasePresenter
import com.privalio.ctkit.sdk.data.Statistic
import java.text.DecimalFormat
import java.text.NumberFormat

class ComparisonPresenter : BasePresenter<ComparisonView>(), StoreSubscriber<ComparisonState> {

    /**
     * Last loaded comparison slice. It is null until a slice with isLoaded arrives, and null again
     * after requestRefresh, so renderState draws nothing in those gaps.
     */
    private var state: ComparisonState? = null

    /**
     * Unsubscribes from the store first so onStateChanged stops receiving slices, then runs the
     * base teardown and disposes compositeDisposable.
     */
    override fun onDestroy() {
        AppStore.getInstance().unsubscribe(this)
        super.onDestroy()
        compositeDisposable.dispose()
    }

    override fun renderState() {
        state?.let {
            view?.showComparison(it.currentStatistics, it.previousStatistics, it.currentStart, it.currentEnd, it.previousStart, it.previousEnd, it.period)
        }
    }

    private fun observeAppState() {
        AppStore.getInstance().subscribeOnDistinct(this) { mapAppState(it) }
    }

    /**
     * Narrows each store update to comparisonState and drops slices equal by == to the previous
     * one, so onStateChanged only sees changes.
     */
    private fun mapAppState(appState: Subscription<AppState>): Subscription<ComparisonState> {
        return appState
            .select { selectComparisonState(it) }
            .skipRepeats { oldState, newState -> isSameComparisonState(oldState, newState)
            }
    }

    private fun selectComparisonState(it: AppState): ComparisonState {
        return it.comparisonState
    }

    private fun isSameComparisonState(oldState: ComparisonState, newState: ComparisonState): Boolean {
        return oldState == newState
    }

    /**
     * Each average is the integer sum of a non-empty list divided as a double by its size; an
     * empty list gives 0.0. For DISTANCE both averages are divided by 1000 and floored to one
     * decimal, e.g. 12345 becomes 12.3. The view gets the current average with its change against
     * the previous average.
     */
    private fun m(currentReadings: ArrayList<Int>, previousReadings: ArrayList<Int>, statisticTypeTitle: StatisticType) {
        val previousValue = if (previousReadings.isNotEmpty()) previousReadings.reduce { sum, value -> sum + value }.toDouble() / previousReadings.size else 0.0
        val currentValue = if (currentReadings.size > 0) currentReadings.reduce { sum, value -> sum + value }.toDouble() / currentReadings.size else 0.0

        val currentValue2: Double
        val distanceValue: Double
        if (statisticTypeTitle == StatisticType.DISTANCE) {
            currentValue2 = Math.floor(previousValue / 1000.toDouble() * 10.0) / 10.0
            distanceValue = Math.floor(currentValue / 1000.toDouble() * 10.0) / 10.0
        } else {
            currentValue2 = previousValue
            distanceValue = currentValue
        }
        val formatChange = formatChange(distanceValue, currentValue2)
        view?.showAverage(distanceValue, formatChange)
    }

    /**
     * Uses only the first reading of each list, or 0.0 when the list is empty, with the same
     * DISTANCE scaling as m. The view gets the current value with its change from the previous
     * value.
     */
    private fun n(currentReadings: ArrayList<Int>, previousReadings: ArrayList<Int>, statisticTypeTitle: StatisticType) {
        val currentValue = if (currentReadings.isNotEmpty()) currentReadings.firstOrNull()?.toDouble() ?: 0.0 else 0.0
        val previousValue = if (previousReadings.isNotEmpty())  previousReadings.firstOrNull()?.toDouble() ?: 0.0 else 0.0

        val currentValue2: Double
        val distanceValue: Double
        if (statisticTypeTitle == StatisticType.DISTANCE) {
            currentValue2 = Math.floor(currentValue / 1000.toDouble() * 10.0) / 10.0
            distanceValue = Math.floor(previousValue / 1000.toDouble() * 10.0) / 10.0
        } else {
            currentValue2 = currentValue
            distanceValue = previousValue
        }
        val formatChange = formatChange(currentValue2, distanceValue)
        view?.showTopValue(currentValue2, formatChange)
    }

    /**
     * Zero readings are dropped before averaging, so distances [0, 2000, 4000] average 3000 rather
     * than 2000. For SPEED, m receives averageSpeed values and n receives topSpeed values, and the
     * method returns early. Every other type passes the same lists to both m and n.
     */
    fun loadComparison(previous: List<Statistic>, current: List<Statistic>, type: StatisticType) {
        var currentReadings: ArrayList<Int> = ArrayList()
        var previousReadings: ArrayList<Int> = ArrayList()
        when(type) {
            StatisticType.DISTANCE -> {
                currentReadings = current.map { it.distance }.filter { it != 0 } as ArrayList<Int>
                previousReadings = previous.map { it.distance }.filter { it != 0 } as ArrayList<Int>
            }
            StatisticType.CALORIES -> {
                currentReadings = current.map { it.calories }.filter { it != 0 } as ArrayList<Int>
                previousReadings = previous.map { it.calories }.filter { it != 0 } as ArrayList<Int>
            }
            StatisticType.CO2 -> {
                currentReadings = current.map { it.co2 }.filter { it != 0 } as ArrayList<Int>
                previousReadings = previous.map { it.co2 }.filter { it != 0 } as ArrayList<Int>
            }
            StatisticType.SPEED -> {
                val currentAverage: ArrayList<Int>
                val previousAverage: ArrayList<Int>
                var currentTopSpeed = current.map { it.averageSpeed }.filter { it != 0 } as ArrayList<Int>
                previousAverage = previous.map { it.averageSpeed }.filter { it != 0 } as ArrayList<Int>
                currentAverage = currentTopSpeed

                currentTopSpeed = current.map { it.topSpeed }.filter { it != 0 } as ArrayList<Int>
                val previousTopSpeed = previous.map { it.topSpeed }.filter { it != 0 } as ArrayList<Int>
                m(currentAverage, previousAverage, type)
                n(currentTopSpeed, previousTopSpeed, type)
                return
            }
        }
        m(currentReadings, previousReadings, type)
        n(currentReadings, previousReadings, type)
    }

    /**
     * Returns an empty string when previous is 0.0, because there is no baseline. Returns "-100%"
     * when current is 0.0 and "0%" when the two are equal. Otherwise value is the drop relative to
     * previous: previous 10 and current 8 give 20, shown as "-20%"; previous 10 and current 12
     * give -20, shown as "20%". DecimalFormat("###") rounds to a whole number, so a tiny drop that
     * prints "-0%" is shown as "0%".
     */
    fun formatChange(current: Double, previous: Double): String {
        return if (previous == 0.0) ""
        else if (current == 0.0) "-100%" else if (previous == current) "0%" else {
            val df: NumberFormat = DecimalFormat("###")
            val value = (previous - current) / previous * 100
            if (previous > current) {
                val change = "-" + String.format("%s%%", df.format(value))
                if (change == "-0%") "0%" else change
            } else {
                String.format("%s%%", df.format(Math.abs(value)))
            }
        }
    }

    /**
     * Clears the cache first so renderState cannot redraw stale data before the refreshed slice
     * arrives loaded.
     */
    fun requestRefresh(forceRefresh: Boolean) {
        state = null
        AppStore.getInstance().dispatch(TripRefreshAction(forceRefresh))
    }

    /**
     * Only loaded slices are cached and drawn. A slice that is neither loading nor loaded leaves
     * the previous display in place.
     */
    override fun onStateChanged(state: ComparisonState) {
        view?.showLoading(state.isLoading)

        if (state.isLoaded) {
            this.state = state
            view?.showComparison(state.currentStatistics, state.previousStatistics, state.currentStart, state.currentEnd, state.previousStart, state.previousEnd, state.period)
        }
    }

    /**
     * Attaches the view before subscribing, so slices delivered on subscription find a view. The
     * reset is dispatched before the monthly result request, and the analytics event is logged
     * between the two.
     */
    override fun bindView(view: ComparisonView) {
        super.attachView(view)
        observeAppState()

        val bike = AppStore.getInstance().getState().bikeState.bike
        bike?.let {
            this.view?.showBikeCreationDate(it.creationDate)
        }
        AppStore.getInstance().dispatch(TripResetAction())
        Analytics.logEvent(AnalyticsEvent.HEALTH_REPORT_DISPLAYING_MONTHLY)
        AppStore.getInstance().dispatch(ResultAction(Period2.MONTH))
    }
}
