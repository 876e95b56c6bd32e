/*
 * Holds one snapshot of bike battery, drive and motor readings that Gson reads from JSON, with
 * each short JSON key mapped onto a nullable property.
 */
package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All parameters default to null, so Kotlin also generates a no-argument constructor for Gson, and
 * a key missing from the JSON leaves its property null rather than zero or false. Expose with
 * serialize false means a Gson built to honour Expose reads these fields but leaves them out when
 * writing JSON; otherwise the annotation has no effect. Properties are var, so callers can change
 * a parsed instance in place.
 */
data class DeviceMetric(
    @SerializedName("bcur") @Expose(serialize = false) var bikeBatteryActualCurrent: Int? = null,
    @SerializedName("bcyc") @Expose(serialize = false) var bikeBatteryChargingCycles: Int? = null,
    @SerializedName("berr") @Expose(serialize = false) var bikeBatteryErrors: String? = null,
    @SerializedName("bmv") @Expose(serialize = false) var bikeBatteryPackVoltage: Double? = null,
    @SerializedName("bsoc") @Expose(serialize = false) var bikeBatterySOC: Int? = null,
    @SerializedName("bsocp") @Expose(serialize = false) var bikeBatterySOCPercentage: Int? = null,
    @SerializedName("bstate") @Expose(serialize = false) var bikeBatteryState: Int? = null,
    @SerializedName("btemp") @Expose(serialize = false) var bikeBatteryTemperature: Int? = null,
    @SerializedName("dactualsp") @Expose(serialize = false) var bikeSpeed: Int? = null,
    @SerializedName("deculock") @Expose(serialize = false) var ecuLockStatus: Boolean? = null,
    @SerializedName("derllock") @Expose(serialize = false) var erlLockStatus: Boolean? = null,
    @SerializedName("dlight") @Expose(serialize = false) var lightStatus: Boolean? = null,
    @SerializedName("dodom") @Expose(serialize = false) var bikeOdoMeter: Int? = null,
    @SerializedName("dpedcad") @Expose(serialize = false) var pedalCadence: Int? = null,
    @SerializedName("dpedpow") @Expose(serialize = false) var pedalPower: Int? = null,
    @SerializedName("drange") @Expose(serialize = false) var bikeRange: Int? = null,
    @SerializedName("dstatus") @Expose(serialize = false) var bikeStatus: Boolean? = null,
    @SerializedName("dwheels") @Expose(serialize = false) var bikeWheelSpeed: Int? = null,
    @SerializedName("mactorq") @Expose(serialize = false) var bikeActualTorque: Int? = null,
    @SerializedName("merr") @Expose(serialize = false) var motorErrors: String? = null,
    @SerializedName("mpow") @Expose(serialize = false) var motorPower: Int? = null,
    @SerializedName("msupp") @Expose(serialize = false) var bikeSupportMode: Int? = null
)
