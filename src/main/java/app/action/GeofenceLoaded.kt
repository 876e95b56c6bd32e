/*
 * Action carrying one geofence that has been loaded.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Geofence

class GeofenceLoaded(val geofence: Geofence) : Action
