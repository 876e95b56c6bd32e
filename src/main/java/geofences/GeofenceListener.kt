package geofences

/** Takes the id of the geofence whose row was tapped. */
interface GeofenceListener {
    fun onGeofenceClicked(id: Int)
}
