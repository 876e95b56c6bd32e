package app.action

import app.store.Action

/** Loads the geofences of the bike with this id. */
class FetchGeofencesAction(val bikeId: Int) : Action

class DeleteGeofenceAction(val id: Int) : Action

/** The geofence with this id was deleted. */
class GeofenceRemovedAction(val id: Int) : Action

class GeofencesClearedAction : Action

class GeofenceFailedAction(val error: Throwable) : Action

class GeofenceSyncErrorAction(val error: Throwable) : Action

class GeofencesErrorAction(val error: Throwable) : Action

class GeofencesFailedAction(val error: Throwable) : Action

class ListErrorAction2(val error: Throwable) : Action
