/*
 * Action carrying a list of geofence statistics, possibly empty.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.GeofenceStats

class GeofenceStatsLoaded(val stats: List<GeofenceStats>) : Action
