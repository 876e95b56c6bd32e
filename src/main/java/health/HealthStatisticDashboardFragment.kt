/*
 * Shows cycling statistics for a chosen period and type, plus this month's totals and driving
 * reports. onViewCreated wires the buttons and binds three presenters, and onDestroyView releases
 * them. showComparison stores the period's data, loads the reports for its range and redraws. The
 * type buttons redraw from that stored data without a new comparison. Every view lookup goes
 * through root, so calls made while there is no view leave the screen untouched.
 */
package health

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.action.ResultAction
import app.report.BikeStatisticsPresenter
import app.report.ComparisonPresenter
import app.report.DrivingReportPresenter
import app.report.StatisticsView
import app.state.Period2
import app.state.StatisticType
import app.subscription.AppHelper
import app.view.ComparisonView
import app.view.DrivingReportView
import base.BaseFragment
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.privalio.R
import com.privalio.ctkit.sdk.data.CTDrivingBehaviourModel
import com.privalio.ctkit.sdk.data.CTDrivingBehaviourReportModel
import com.privalio.ctkit.sdk.data.Statistic
import store.AppStore
import ui.chart.ChartMarkerView
import java.util.Date

/**
 * The health tab: the statistics of a day, week or month against the period before it
 * (ComparisonPresenter), the sums of this month (BikeStatisticsPresenter) and the driving reports
 * of the shown period (DrivingReportPresenter).
 */
class HealthStatisticDashboardFragment : BaseFragment<Any?>(), ComparisonView, DrivingReportView, StatisticsView {

    /**
     * Each presenter is bound in onViewCreated and released in onDestroyView, before super is
     * called.
     */
    private val comparisonPresenter = ComparisonPresenter()
    private val reportPresenter = DrivingReportPresenter()
    private val statisticsPresenter = BikeStatisticsPresenter()
    /**
     * Set in onCreateView and cleared in onDestroyView. When it is null, text() and the chart
     * lookups return null.
     */
    private var root: View? = null

    /**
     * These fields keep the state of the last showComparison call plus the picked type. This lets
     * a type button redraw the chart without new data.
     */
    private var type = StatisticType.DISTANCE
    private var current: List<Statistic> = emptyList()
    private var previous: List<Statistic> = emptyList()
    private var period: Period2 = Period2.MONTH
    /**
     * Both dates must be known before the previous-period button is set. Whichever of
     * showComparison or showBikeCreationDate arrives second applies the limit.
     */
    private var currentStart: Date? = null
    private var creationDate: Date? = null

    companion object {
        fun newInstance() = HealthStatisticDashboardFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.health_statistic_dashboard, container, false).also { root = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Period buttons only dispatch to the store. The period field changes only when
        // showComparison reports a new one.
        mapOf(R.id.periodDayButton to Period2.DAY, R.id.periodWeekButton to Period2.WEEK, R.id.periodMonthButton to Period2.MONTH)
            .forEach { (id, value) -> view.findViewById<View>(id)?.setOnClickListener { AppStore.instance.dispatch(ResultAction(value)) } }
        // The type changes locally, and the chart is redrawn from the stored current and previous
        // lists.
        mapOf(R.id.typeDistanceButton to StatisticType.DISTANCE, R.id.typeCaloriesButton to StatisticType.CALORIES,
            R.id.typeCo2Button to StatisticType.CO2, R.id.typeSpeedButton to StatisticType.SPEED)
            .forEach { (id, value) -> view.findViewById<View>(id)?.setOnClickListener { type = value; showStatisticType() } }
        view.findViewById<View>(R.id.previousPeriodButton)?.setOnClickListener { comparisonPresenter.requestRefresh(false) }
        view.findViewById<View>(R.id.nextPeriodButton)?.setOnClickListener { comparisonPresenter.requestRefresh(true) }
        reportPresenter.bindView(this)
        statisticsPresenter.attach(this)
        comparisonPresenter.bindView(this)
    }

    override fun onDestroyView() {
        comparisonPresenter.onDestroy()
        reportPresenter.onDestroy()
        statisticsPresenter.stop()
        root = null
        super.onDestroyView()
    }

    private fun text(id: Int): TextView? = root?.findViewById(id)

    /**
     * The period text and report load happen only when both current bounds are present. The chart
     * is redrawn either way.
     */
    override fun showComparison(current: List<Statistic>, previous: List<Statistic>, currentStart: Date?, currentEnd: Date?, previousStart: Date?, previousEnd: Date?, period: Period2) {
        this.current = current
        this.previous = previous
        this.period = period
        this.currentStart = currentStart
        if (currentStart != null && currentEnd != null) {
            // DAY uses the short date format; WEEK and MONTH both use the chart's week format.
            val pattern = if (period == Period2.DAY) R.string.date_format_date_short else R.string.chart_date_format_week
            text(R.id.periodText)?.text = getString(R.string.period_range,
                AppHelper.formatDate(requireContext(), pattern, currentStart), AppHelper.formatDate(requireContext(), pattern, currentEnd))
            reportPresenter.loadReport(currentStart, currentEnd)
        }
        // currentStart may have changed, so the previous-period limit is checked again before the
        // redraw.
        showCreationLimit()
        showStatisticType()
    }

    /** The chart and the average and top values of the picked statistic. */
    private fun showStatisticType() {
        // Without a view this returns early, so loadComparison is not requested either.
        val chart = root?.findViewById<BarChart>(R.id.statisticsChart) ?: return
        // The x value is the list index. For example, three statistics give bars at 0, 1 and 2,
        // with heights taken from the picked type's field.
        val values = current.mapIndexed { index, statistic -> BarEntry(index.toFloat(), valueOf(statistic).toFloat()) }
        chart.data = BarData(BarDataSet(values, getString(R.string.health_title)).apply {
            color = ContextCompat.getColor(requireContext(), R.color.rides_accent)
        })
        // A new marker is built on every redraw, so it always carries the current list, type and
        // period.
        chart.marker = ChartMarkerView(requireContext(), R.layout.chart_marker, type, current, period)
        chart.invalidate()
        comparisonPresenter.loadComparison(previous, current, type)
    }

    /**
     * This when is exhaustive over StatisticType. A new entry needs a branch here and in unit().
     */
    private fun valueOf(statistic: Statistic) = when (type) {
        StatisticType.DISTANCE -> statistic.distance
        StatisticType.CALORIES -> statistic.calories
        StatisticType.CO2 -> statistic.co2
        StatisticType.SPEED -> statistic.averageSpeed
    }

    /**
     * The unit is appended to the raw Double with no rounding. For example, 12.0 with SPEED shows
     * as "12.0 km/h".
     */
    private fun unit() = when (type) {
        StatisticType.DISTANCE -> "km"
        StatisticType.CALORIES -> "kcal"
        StatisticType.CO2 -> "g"
        StatisticType.SPEED -> "km/h"
    }

    override fun showAverage(value: Double, change: String) {
        text(R.id.averageText)?.text = getString(R.string.stat_average, "$value ${unit()}", change)
    }

    override fun showTopValue(value: Double, change: String) {
        text(R.id.topValueText)?.text = getString(R.string.stat_top, "$value ${unit()}", change)
    }

    override fun showLoading(loading: Boolean) {
        root?.findViewById<View>(R.id.healthLoading)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun showBikeCreationDate(date: Date?) {
        creationDate = date
        showCreationLimit()
    }

    /** No earlier period than the one the bike was created in. */
    private fun showCreationLimit() {
        // The button is left as it is until currentStart is known. It is enabled when the creation
        // date is unknown or strictly before the start. A bike created 10 March disables it for a
        // period starting 1 March, and so does a creation date equal to the start.
        val start = currentStart ?: return
        root?.findViewById<View>(R.id.previousPeriodButton)?.isEnabled = creationDate?.before(start) ?: true
    }

    override fun showStatistics(statistics: List<Statistic>) {
        // Sums run over the whole list, so an empty list shows zeros. Distance is divided by 1000,
        // so 12500 shows as 12.5, while the other sums pass through unchanged.
        text(R.id.monthSummaryText)?.text = getString(R.string.month_summary, statistics.sumOf { it.rides },
            statistics.sumOf { it.distance } / 1000.0, statistics.sumOf { it.calories }, statistics.sumOf { it.co2 })
    }

    override fun showReports(overview: CTDrivingBehaviourReportModel, eco: CTDrivingBehaviourReportModel, speed: CTDrivingBehaviourReportModel, route: CTDrivingBehaviourReportModel) {
        // The text mixes the eco report's rides, distance and speed with the overview report's
        // rides and distance. The hour chart uses eco groups and the day chart uses route groups.
        text(R.id.reportText)?.text = getString(R.string.report_summary, eco.totalRides, eco.totalDistance / 1000.0, eco.averageSpeed,
            overview.totalRides, overview.totalDistance / 1000.0)
        showGroups(R.id.reportHourChart, eco.groupedItem, 24)
        showGroups(R.id.reportDayChart, route.groupedItem, 7)
    }

    /** Rides per group (hour of the day or day of the week, numbered from 1 for days). */
    private fun showGroups(chartId: Int, groups: List<CTDrivingBehaviourModel>, count: Int) {
        val chart = root?.findViewById<BarChart>(chartId) ?: return
        // Days are numbered from 1, so for count 7, slot 2 looks up group 3. Hours map slot to
        // group directly. A missing group draws a zero bar, and for duplicates find takes the
        // first.
        val first = if (count == 7) 1 else 0
        val entries = (0 until count).map { slot -> BarEntry(slot.toFloat(), (groups.find { it.group == slot + first }?.numRides ?: 0).toFloat()) }
        chart.data = BarData(BarDataSet(entries, "").apply { color = ContextCompat.getColor(requireContext(), R.color.rides_accent) })
        chart.invalidate()
    }

    override fun showError(throwable: Throwable) {
        // Only the report text changes; the charts and other texts keep what they showed.
        text(R.id.reportText)?.setText(R.string.statistics_error)
    }
}
