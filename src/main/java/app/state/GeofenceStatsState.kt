/*
 * Immutable view state carrying geofence statistics, loading and loaded flags, and a nullable
 * error.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.GeofenceStats

data class GeofenceStatsState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val stats: List<GeofenceStats>,
    val error: Throwable?
) :
    ViewState
