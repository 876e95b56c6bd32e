package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.CTDrivingBehaviourReportModel

/**
 * The four driving behaviour reports of the selected bike, in the order they are loaded: all riders
 * and this bike by time of day, then all riders and this bike by day of week.
 */
data class DrivingReportState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val error: Throwable?,
    val overviewReport: CTDrivingBehaviourReportModel?,
    val ecoReport: CTDrivingBehaviourReportModel?,
    val speedReport: CTDrivingBehaviourReportModel?,
    val routeReport: CTDrivingBehaviourReportModel?
) : ViewState

/** The four reports as the driving report effects fetch them. */
class CombinedReports(
    private val globalUserReport: CTDrivingBehaviourReportModel,
    private val userReport: CTDrivingBehaviourReportModel,
    private val dailyGlobalUserReport: CTDrivingBehaviourReportModel,
    private val dailyUserReport: CTDrivingBehaviourReportModel
) {
    fun globalUserReport() = globalUserReport
    fun userReport() = userReport
    fun dailyGlobalUserReport() = dailyGlobalUserReport
    fun dailyUserReport() = dailyUserReport
}
