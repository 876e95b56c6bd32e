package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A push message as NotificationService parses it; type holds a localisation key if sent. */
class Notification {
    var id: Long = 0
    var bikeId: Int = 0
    var type: String? = null
    var event: String? = null
    var message: String? = null
    var arguments: Array<String>? = null
}

/** The notification toggles of one bike. */
data class NotificationSettings(
    @Expose @SerializedName("bike_id") var bikeId: Int = 0,
    @Expose @SerializedName("moving_notify") var movingNotify: Boolean = false,
    @Expose @SerializedName("motion_notify") var motionNotify: Boolean = false,
    @Expose @SerializedName("speed_notify") var speedNotify: Boolean = false,
    @Expose @SerializedName("battery_low_notify") var batteryLowNotify: Boolean = false
)

/** A phone registered for push messages. */
data class Device(
    @Expose @SerializedName("token") val token: String? = null,
    @Expose @SerializedName("platform") val platform: String = "android"
)
