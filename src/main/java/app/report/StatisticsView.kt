package app.report

import com.privalio.ctkit.sdk.data.Statistic

/** The health tab's statistics of the current month. */
interface StatisticsView {
    fun showStatistics(statistics: List<Statistic>)
    fun showError(throwable: Throwable)
}
