package app.geofence.ui2

/** The geofences map, as the editor and the history map open it. */
typealias GeofenceDestination = GeofenceFragment
