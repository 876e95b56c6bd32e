/*
 * Fetches driving behaviour records for one bike or for all bikes over a date range and folds each
 * emitted list into a single report. Both fetch methods format the dates, pass the behaviour
 * type's API value, and map the resulting list through buildReportModel, so every emission becomes
 * one aggregated CTDrivingBehaviourReportModel.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.CTDrivingBehaviourModel
import com.privalio.ctkit.sdk.data.CTDrivingBehaviourReportModel
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import api.ApiProvider
import model.DrivingBehaviourType

class DrivingBehaviourService {

    private fun formatDate(date: Date): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        return formatter.format(date)
    }

    private fun buildReportModel(behaviours: List<CTDrivingBehaviourModel>) : CTDrivingBehaviourReportModel {
        val report = CTDrivingBehaviourReportModel()
        val speeds = ArrayList<Int>()
        val distributions = ArrayList<Int>()

        // Ride counts, calories, distance, carbon dioxide and shift advice are added onto the
        // report's starting values, and each record is also kept in groupedItem.
        behaviours.forEach { db ->
            report.groupedItem.add(db)
            report.totalRides += db.numRides
            report.caloriesBurned += db.caloriesBurned
            report.totalDistance += db.distance
            report.totalCarbonDioxide += db.carbonDioxide
            report.shiftAdvice += db.shiftAdvice
            speeds.add(db.averageSpeed)
            distributions.add(db.avgPowerDistribution)
        }

        // Plain means where each record counts once regardless of numRides: speeds 10 and 20 give
        // 15.0, and an empty list gives NaN.
        report.averageSpeed = speeds.average()
        report.avgPowerDistribution = distributions.average()

        return report
    }

    fun fetchDrivingBehaviour2(bikeId: Int, from: Date, till: Date, type: DrivingBehaviourType) : Observable<CTDrivingBehaviourReportModel> {
        return ApiProvider.api().fetchDrivingBehaviour(bikeId,
            formatDate(from),
            formatDate(till),
            type.apiValue()).map{ mList -> buildReportModel(mList) }
    }

    fun fetchGlobalDrivingBehaviour2(from: Date, till: Date, type: DrivingBehaviourType) : Observable<CTDrivingBehaviourReportModel> {
        return ApiProvider.api().fetchGlobalDrivingBehaviour(
            formatDate(from),
            formatDate(till),
            type.apiValue()
        ).map{ mList -> buildReportModel(mList) }
    }
}
