/*
 * Holds the active location-history filters and the sorted result in a LocationHistoryFilterState.
 * RideFilterAction starts loading and SortedRideFilterAction writes the filters and results.
 * RefreshEvent returns to LocationsStateFactory.create(). LocationsFailedAction ends loading and
 * marks it loaded without recording any error.
 */
package app.state.reducers

import app.action.LocationsFailedAction
import app.action.RefreshEvent
import app.action.RideFilterAction
import app.action.SortedRideFilterAction
import app.state.LocationHistoryFilterState
import app.state.LocationsStateFactory
import app.store.Action
import java.util.Date

/*
* LocationsReducer
* 
* Note: Action Types
* 
* RideFilterAction 
* RefreshEvent 
* SortedRideFilterAction 
* LocationsFailedAction
*
*/
object LocationsReducer {


    fun reduce(action: Action, state: LocationHistoryFilterState?): LocationHistoryFilterState {
        val nextState = state ?: LocationsStateFactory.create()

        return when(action) {
            is SortedRideFilterAction -> {
                // Missing parts of the action fall back to defaults. No date gives the current
                // time, and no sort gives empty route, dealers and geofence values and a range of
                // 0. toList copies the filters, so later changes to action.filters do not reach
                // the state.
                nextState.copy(
                    enabledFilters = action.filters.toList(),
                    isLoading = false,
                    isLoaded = true,
                    routeDate = action.date ?: Date(),
                    route = action.sort?.route.orEmpty(),
                    dealers = action.sort?.dealers.orEmpty(),
                    geofence = action.sort?.geofence.orEmpty(),
                    range = action.sort?.range ?: 0
                )
            }

            is RideFilterAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false
                )
            }

            is RefreshEvent -> {
                LocationsStateFactory.create()
            }

            is LocationsFailedAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = true
                )

            }

            else -> { nextState }
        }
    }
}
