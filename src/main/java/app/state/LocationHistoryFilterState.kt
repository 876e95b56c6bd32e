/*
 * Immutable view state for a location history view, holding one date's route, dealers, geofences,
 * a range and the enabled filter types.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.Geofence
import com.privalio.ctkit.sdk.data.Location
import filter.FilterType
import java.util.Date

data class LocationHistoryFilterState(
    val enabledFilters: List<FilterType>,
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val routeDate: Date,
    val route: List<Location>,
    val dealers: List<Dealer>,
    val geofence: List<Geofence>,
    val range: Int
) : ViewState {
    fun isFilterEnabled(filter: FilterType): Boolean {
        // A linear membership check, so an empty list disables every filter and duplicates change
        // nothing.
        return enabledFilters.contains(filter)
    }

    fun isEnabled(filter: FilterType): Boolean = isFilterEnabled(filter)
}
