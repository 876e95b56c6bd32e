package listener

/** A row of the geofences card. */
interface GeofenceItemListener {
    fun onGeofenceSelected(id: Int)
}

/** The geofences card: add one, or see them all on the map. */
interface GeofencesCardListener {
    fun onAddGeofence()
    fun onShowGeofenceMap()
}
