/*
 * Declares the geofences map screen's view and names the editor's view here.
 */
package app.geofenceview

import com.privalio.ctkit.sdk.data.Geofence

typealias GeofenceDetailView = app.geofence.detail.GeofenceDetailView

/** The geofences map screen. */
interface GeofenceListView {
    fun showGeofences(geofences: List<Geofence>)
    fun showError(error: Throwable)
}
