/*
 * Action carrying the geofence that was just created.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Geofence

class GeofenceCreated(val geofence: Geofence) : Action
