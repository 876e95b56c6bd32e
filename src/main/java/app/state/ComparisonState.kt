package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.Statistic
import java.util.Calendar
import java.util.Date

/** The period lengths of the statistics comparison, with the interval the API sums them over. */
enum class Period2(val calendarField: Int, val requestValue: types.StatisticType) {
    DAY(Calendar.DAY_OF_MONTH, types.StatisticType.HOURLY),
    WEEK(Calendar.WEEK_OF_YEAR, types.StatisticType.DAILY),
    MONTH(Calendar.MONTH, types.StatisticType.DAILY)
}

/** What a statistics chart shows. */
enum class StatisticType {
    DISTANCE,
    CALORIES,
    CO2,
    SPEED
}

/**
 * The statistics of the period around [date] ([startDate] to [endDate]), of the period before it
 * and of the one after it, as StatisticsRangeEpic loads them.
 */
class BikeStatusRepository(
    val date: Date,
    val startDate: Date,
    val endDate: Date,
    val previous: List<Statistic>,
    val current: List<Statistic>,
    val next: List<Statistic>
) {
    /** The earlier period's values. */
    val startValues: List<Statistic> get() = previous
    /** The shown period's values. */
    val endValues: List<Statistic> get() = current
    /** The date the periods are built around. */
    val title: Date get() = date
    /** The following period's values. */
    val subtitle: List<Statistic> get() = next
}

typealias BikeModel = BikeStatusRepository

/** The statistic picked in the comparison (its index). */
data class StatisticSelection(val id: Int = 0)

/**
 * The statistics comparison (read as comparisonState and statisticsState): the shown period
 * ([startDate] to [endDate], values [endValues]) against the one before it ([startValues]).
 */
data class ComparisonState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val result: Period2,
    val title: Date?,
    val subtitle: List<Statistic>,
    val startDate: Date?,
    val endDate: Date?,
    val startValues: List<Statistic>,
    val endValues: List<Statistic>,
    val startList: List<Statistic>,
    val endList: List<Statistic>,
    val error: Throwable?,
    val selectedModel: StatisticSelection = StatisticSelection()
) : ViewState {
    /** The date the periods are built around. */
    val date: Date get() = title ?: Date()
    val interval: Period2 get() = result
    val period: Period2 get() = result
    val currentStatistics: List<Statistic> get() = endValues
    val previousStatistics: List<Statistic> get() = startValues
    val currentStart: Date? get() = startDate
    val currentEnd: Date? get() = endDate
    val previousStart: Date? get() = startDate?.let { shift(it) }
    val previousEnd: Date? get() = endDate?.let { shift(it) }

    private fun shift(date: Date): Date =
        Calendar.getInstance().apply { time = date; add(result.calendarField, -1) }.time
}

object TripDetailStateFactory {
    fun create() = ComparisonState(false, false, Period2.MONTH, null, emptyList(), null, null, emptyList(), emptyList(), emptyList(), emptyList(), null)
}
