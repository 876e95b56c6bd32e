package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The sums of one bike over one interval [from, till): distance in meters, calories in kcal,
 * co2 saved in grams, speeds in km/h.
 */
data class Statistic(
    @Expose @SerializedName("from") val from: Date? = null,
    @Expose @SerializedName("till") val till: Date? = null,
    @Expose @SerializedName("rides") val rides: Int = 0,
    @Expose @SerializedName("distance") val distance: Int = 0,
    @Expose @SerializedName("calories") val calories: Int = 0,
    @Expose @SerializedName("co2") val co2: Int = 0,
    @Expose @SerializedName("average_speed") val averageSpeed: Int = 0,
    @Expose @SerializedName("top_speed") val topSpeed: Int = 0
)

typealias Statistics = Statistic

/** One group (an hour of the day or a day of the week) of a driving behaviour report. */
data class CTDrivingBehaviourModel(
    @Expose @SerializedName("group") val group: Int = 0,
    @Expose @SerializedName("num_rides") val numRides: Int = 0,
    @Expose @SerializedName("calories_burned") val caloriesBurned: Int = 0,
    @Expose @SerializedName("distance") val distance: Int = 0,
    @Expose @SerializedName("carbon_dioxide") val carbonDioxide: Int = 0,
    @Expose @SerializedName("shift_advice") val shiftAdvice: Int = 0,
    @Expose @SerializedName("average_speed") val averageSpeed: Int = 0,
    @Expose @SerializedName("avg_power_distribution") val avgPowerDistribution: Int = 0
)

/** The groups of a driving behaviour report with their totals, summed by the service. */
class CTDrivingBehaviourReportModel {
    val groupedItem: ArrayList<CTDrivingBehaviourModel> = ArrayList()
    var totalRides: Int = 0
    var caloriesBurned: Int = 0
    var totalDistance: Int = 0
    var totalCarbonDioxide: Int = 0
    var shiftAdvice: Int = 0
    var averageSpeed: Double = 0.0
    var avgPowerDistribution: Double = 0.0
}
