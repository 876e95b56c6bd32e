/*
 * Immutable view state for a geofence list, with loading flags and a nullable error.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.Geofence

data class GeofenceListState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val geofences: List<Geofence>,
    val error: Throwable?
) :
    ViewState
