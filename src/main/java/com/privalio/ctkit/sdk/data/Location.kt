package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/** A position the bike reported; speed in km/h. */
data class Location(
    @Expose @SerializedName("id") val id: String? = null,
    @Expose @SerializedName("lat") var lat: Double = 0.0,
    @Expose @SerializedName("lon") var lon: Double = 0.0,
    @Expose @SerializedName("date") val date: Date? = null,
    @Expose @SerializedName("speed") val speed: Int? = null
)

/** A plain coordinate, as geofence centers and dealer locations carry it. */
data class LatLong(
    @Expose @SerializedName("lat") var lat: Double = 0.0,
    @Expose @SerializedName("lon") var lon: Double = 0.0
)
