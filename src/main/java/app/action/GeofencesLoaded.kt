/*
 * Action carrying the full list of loaded geofences.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Geofence

class GeofencesLoaded(val geofences: List<Geofence>) : Action
