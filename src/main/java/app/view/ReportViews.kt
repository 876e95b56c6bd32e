package app.view

import app.state.Period2
import com.privalio.ctkit.sdk.data.CTDrivingBehaviourReportModel
import com.privalio.ctkit.sdk.data.Statistic
import java.util.Date

/** The health tab's comparison of a period with the one before it. */
interface ComparisonView {
    fun showComparison(current: List<Statistic>, previous: List<Statistic>, currentStart: Date?, currentEnd: Date?, previousStart: Date?, previousEnd: Date?, period: Period2)
    fun showAverage(value: Double, change: String)
    fun showTopValue(value: Double, change: String)
    fun showLoading(loading: Boolean)
    fun showBikeCreationDate(date: Date?)
}

/** The health tab's driving reports: all riders and this bike, by time of day and by day of week. */
interface DrivingReportView {
    fun showReports(overview: CTDrivingBehaviourReportModel, eco: CTDrivingBehaviourReportModel, speed: CTDrivingBehaviourReportModel, route: CTDrivingBehaviourReportModel)
    fun showError(throwable: Throwable)
}
