/*
 * Creates, lists, updates and deletes bike geofences and fetches their statistics through the
 * ApiProvider client. Deletion sends an ActiveState(2) request and emits the geofence id passed
 * in, and statistics are tagged with the requested geofence id before being emitted.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.ActiveState
import com.privalio.ctkit.sdk.data.Geofence
import com.privalio.ctkit.sdk.data.GeofenceStats
import com.privalio.ctkit.sdk.data.LatLong
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import api.ApiProvider
import contract.GeofenceContract

class GeofenceService : GeofenceContract {

    private fun formatDate(date: Date): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        return formatter.format(date)
    }

    /**
     * Builds a geofence from name, center and radius in meters and hands it to createGeofence2,
     * which posts it under its bikeId.
     */
    fun createNamedGeofence(bikeId : Int, name: String, center: LatLong, meterRadius: Double) : Observable<Geofence> {
        // id and the remaining optional fields keep their defaults
        return createGeofence2(
            Geofence(
                bikeId = bikeId,
                name = name,
                radius = meterRadius,
                center = center
            )
        )
    }

    fun createGeofence2(geofence: Geofence) : Observable<Geofence> {
        return ApiProvider.api().createGeofence(geofence.bikeId, geofence)
    }

    fun deleteGeofence2(geofenceId: Int) : Observable<Int> {
        return ApiProvider.api()
            .deleteGeofence(geofenceId, ActiveState(2))
            .map { _ -> geofenceId }
    }

    override fun listGeofences(bikeId: Int) : Observable<List<Geofence>> {
        return ApiProvider.api().fetchAllGeofences(bikeId)
    }

    fun updateGeofence(geofence: Geofence) : Observable<Geofence> {
        return ApiProvider.api().patchGeofence(geofence.id, geofence)
    }

    fun fetchGeofenceStats(geofenceId: Int, from: Date, till: Date) : Observable<GeofenceStats> {
        return ApiProvider.api().fetchGeofenceStatsWithId(geofenceId, formatDate(from), formatDate(till))
            .map { stats ->
                stats.also {
                    // Sets the id on the received object in place, so the stats carry which
                    // geofence they were requested for.
                    it.geofenceId = geofenceId
                }
            }
    }
}
