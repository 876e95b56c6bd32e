/*
 * Action carrying the selected geofence together with its list position index.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Geofence

class GeofenceSelected(val index: Int, val geofence: Geofence) : Action
