/*
 * Action carrying four driving behaviour reports; the average and user reports are always present,
 * while the weekly and monthly ones may be null.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.CTDrivingBehaviourReportModel

class DrivingReportsLoaded(val averageReport: CTDrivingBehaviourReportModel, val userReport: CTDrivingBehaviourReportModel, val weeklyReport: CTDrivingBehaviourReportModel?, val monthlyReport: CTDrivingBehaviourReportModel?) : Action
