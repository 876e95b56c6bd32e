package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/** A circle around center, radius in meters, that reports when the bike enters or leaves it. */
data class Geofence(
    @Expose @SerializedName("id") var id: Int = 0,
    @Expose @SerializedName("bike_id") var bikeId: Int = 0,
    @Expose @SerializedName("name") var name: String? = null,
    @Expose @SerializedName("creation_date") var creationDate: Date? = null,
    @Expose @SerializedName("radius") var radius: Double = 0.0,
    @Expose @SerializedName("center") var center: LatLong? = null
)

/** The geofences of the location summary are the bike's geofences. */
typealias BikeGeofence = Geofence

/**
 * What happened at a geofence in a period: how often the bike entered and left it and how long
 * it stayed inside. geofenceId is filled in by the service.
 */
data class GeofenceStats(
    @Expose @SerializedName("geofence_id") var geofenceId: Int? = null,
    @Expose @SerializedName("entries") val entries: Int = 0,
    @Expose @SerializedName("exits") val exits: Int = 0,
    @Expose @SerializedName("seconds_inside") val secondsInside: Long = 0
)
