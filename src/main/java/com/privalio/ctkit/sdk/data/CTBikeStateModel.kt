package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/** The bike's last reported state; range in km. */
class CTBikeStateModel(
    @Expose @SerializedName("ecu_locked") val isDigitalLockLocked: Boolean? = null,
    @Expose @SerializedName("powered_on") val isPoweredOn: Boolean? = null,
    @Expose @SerializedName("battery_percentage") val batteryPercentage: Int? = null,
    @Expose @SerializedName("range") private val range: Int? = null,
    @Expose @SerializedName("date") val date: Date? = null
) {
    fun getRange(): Int? = range
}

/** One check of the bike's health: valueType is bool, datetime or text; status false = issue. */
data class CTBikeHealthModel(
    @Expose @SerializedName("key") val key: String? = null,
    @Expose @SerializedName("value") val value: String? = null,
    @Expose @SerializedName("value_type") val valueType: String? = null,
    @Expose @SerializedName("status") val status: Boolean? = null
)

/** The battery over one 15-minute slot. */
data class CTBatteryStatisticsModel(
    @Expose @SerializedName("date") val date: Date? = null,
    @Expose @SerializedName("battery_percentage") var batteryPercentage: Int? = null,
    @Expose @SerializedName("charging") val charging: Boolean = false,
    @Expose @SerializedName("seconds_in_ride") val secondsInRide: Int = 0,
    @Expose @SerializedName("seconds_charging") val secondsCharging: Int = 0
)

/** The battery now; temperature in degrees Celsius, voltage in millivolts. */
data class CTCurrentBatteryStateModel(
    @Expose @SerializedName("battery_percentage") val batteryPercentage: Int? = null,
    @Expose @SerializedName("charging") val charging: Boolean? = null,
    @Expose @SerializedName("temperature") val temperature: Int? = null,
    @Expose @SerializedName("voltage") val voltage: Int? = null,
    @Expose @SerializedName("last_full_charge_date") val lastFullChargeDate: Date? = null,
    @Expose @SerializedName("date") val date: Date? = null
)

/** An item of the activity centre feed. */
data class CTActivityModel(
    @Expose @SerializedName("id") val id: String = "",
    @Expose @SerializedName("bike_id") val bikeId: Int? = null,
    @Expose @SerializedName("type") val type: String? = null,
    @Expose @SerializedName("title") val title: String? = null,
    @Expose @SerializedName("message") val message: String? = null,
    @Expose @SerializedName("creation_date") val creationDate: Date = Date(0)
)
