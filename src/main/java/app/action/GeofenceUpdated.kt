/*
 * Action carrying the geofence object after an update was applied.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Geofence

class GeofenceUpdated(val geofence: Geofence) : Action
