package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A bike dealer. isFixed: the bike's dealer is set by the maker and cannot be changed. */
data class Dealer(
    @Expose @SerializedName("id") val id: Int = 0,
    @Expose @SerializedName("name") val name: String? = null,
    @Expose @SerializedName("email") val email: String? = null,
    @Expose @SerializedName("phone_number") val phoneNumber: String? = null,
    @Expose @SerializedName("website") val website: String? = null,
    @Expose @SerializedName("address") val address: String? = null,
    @Expose @SerializedName("postal_code") val postalCode: String? = null,
    @Expose @SerializedName("city") var city: String? = null,
    @Expose @SerializedName("country") val country: String? = null,
    @Expose @SerializedName("location") val location: LatLong? = null,
    @Expose @SerializedName("is_fixed") val isFixed: Boolean? = null
)
