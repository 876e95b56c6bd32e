package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A bike as the backend returns it. Only name, bike_image_url, color_hex and the fields set at
 * registration are meant to be written back.
 */
data class Bike(
    @Expose @SerializedName("id") val id: Int = 0,
    @Expose @SerializedName("name") var name: String? = null,
    @Expose @SerializedName("imei") val imei: String? = null,
    @Expose @SerializedName("activation_code") var activationCode: String? = null,
    @Expose @SerializedName("frame_number") val frameNumber: String? = null,
    @Expose @SerializedName("article_number") val articleNumber: String? = null,
    @Expose @SerializedName("bike_type") val bikeType: String? = null,
    @Expose @SerializedName("bike_image_url") var bikeImageUrl: String? = null,
    @Expose @SerializedName("color_hex") var colorHex: String? = null,
    @Expose @SerializedName("bluetooth_name") var bluetoothName: String? = null,
    @Expose @SerializedName("bluetooth_password") val bluetoothPassword: String? = null,
    @Expose @SerializedName("dealer_id") val dealerId: Int? = null,
    @Expose @SerializedName("invite_code_uri") val inviteCodeUri: String? = null,
    @Expose @SerializedName("is_owner") val isOwner: Boolean = false,
    @Expose @SerializedName("stolen") val stolen: Boolean = false,
    @Expose @SerializedName("odo") val odo: Int? = null,
    @Expose @SerializedName("ride_in_progress") val rideInProgress: Boolean? = null,
    @Expose @SerializedName("last_location") val lastLocation: Location? = null,
    @Expose @SerializedName("creation_date") val creationDate: Date? = null,
    @Expose @SerializedName("user_id") val userId: Int? = null
)
