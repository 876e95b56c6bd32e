package geofencelisteners

import com.privalio.ctkit.sdk.data.Geofence

/** A geofence row was tapped. */
interface GeofenceSelectionListener {
    fun onGeofenceSelected(geofence: Geofence)
}
