package geofencelist

/** A host of the geofence list (the dashboard). */
interface GeofenceListView
