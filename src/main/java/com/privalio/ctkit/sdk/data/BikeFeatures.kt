/*
 * Holds per-bike yes/no flags read from JSON, each property mapped to a snake_case key by
 * @SerializedName. Every property is a nullable Boolean that defaults to null, so a key missing
 * from the payload or sent as JSON null leaves the property null rather than false. Callers must
 * therefore handle null apart from false.
 */
package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BikeFeatures(
    @Expose(serialize = false)
    @SerializedName("bluetooth")
    var bluetooth: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("erl_lock")
    var physicalLock: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("ecu_lock")
    var digitalLock: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("power_toggle")
    var powerToggle: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("light_toggle")
    var lightToggle: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("charge_indication")
    var chargeIndication: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("last_full_charge_date")
    var lastFullChargeDate: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("range")
    var range: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("crash_detection")
    var crashDetection: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("power_distribution")
    var powerDistribution: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("odometer")
    var odometer: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("shift_advice")
    var shiftAdvice: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("non_connected")
    var nonConnected: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("uninsurable")
    var uninsurable: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("rides_disabled")
    var ridesDisabled: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("troubleshooting_disabled")
    var troubleshootingDisabled: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("notification_settings_disabled")
    var notificationSettingsDisabled: Boolean? = null,

    @Expose(serialize = false)
    @SerializedName("disable_geofences")
    var disableGeofences: Boolean? = null,
)
