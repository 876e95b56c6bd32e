package app.bike.view

import com.privalio.ctkit.sdk.data.Geofence

/** The geofences card (contract.GeofencesView is this interface). */
interface GeofenceView {
    fun showGeofences(geofences: List<Geofence>)
    fun showEmpty()
    fun onError(t: Throwable)
}
