package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import registration.RegistrationFlow

/**
 * A bike found by its activation code that nobody registered yet. params.email is set when the
 * bike is already claimed by an account. registrationFlow is filled in from the bike type.
 */
data class UnregisteredBike(
    @Expose @SerializedName("bike_type_id") val bikeTypeId: Int = 0,
    @Expose @SerializedName("framenumber") val frameNumberValue: String? = null,
    @Expose @SerializedName("partial_imei") val partialIMEI: String? = null,
    @Expose @SerializedName("params") val params: Params? = null,
    @Transient var registrationFlow: RegistrationFlow? = null
) {
    val framenumber: String get() = frameNumberValue ?: ""

    data class Params(@Expose @SerializedName("email") val email: String? = null)
}
