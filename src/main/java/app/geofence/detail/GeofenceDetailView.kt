package app.geofence.detail

import com.privalio.ctkit.sdk.data.Geofence

/**
 * The geofence editor as its presenter reports to it (app.geofenceview.GeofenceDetailView is this
 * interface): a loaded geofence is shown as saved, an update is a finished edit, and a created
 * geofence is opened as the selected destination.
 */
interface GeofenceDetailView {
    fun onGeofenceSaved(geofence: Geofence)
    fun onGeofenceDeleted()
    fun onNameEdited()
    fun onDestinationSelected(itemId: Int)

    fun showGeofence(geofence: Geofence) = onGeofenceSaved(geofence)
    fun onGeofenceUpdated() = onNameEdited()
    fun onGeofenceCreated(id: Int) = onDestinationSelected(id)
}
