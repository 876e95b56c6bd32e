/*
 * Reduces geofence statistics into a GeofenceStatsState, defaulting to
 * ListStatusStateFactory.create() when no state exists. GeofenceStatsLoaded replaces stats and
 * clears the error, while ListErrorAction2 empties stats and stores the error. Neither branch sets
 * isLoading to true, so the flags here only ever move to a finished state.
 */
package app.state.reducers

import app.action.GeofenceStatsLoaded
import app.action.ListErrorAction2
import app.state.GeofenceStatsState
import app.state.ListStatusStateFactory
import app.store.Action

/*
* ListStatusReducer
* 
* Note: Action Types
* 
* ListErrorAction2 
* GeofenceStatsLoaded
*
*/
object ListStatusReducer {

    fun reduce(action: Action, state: GeofenceStatsState?): GeofenceStatsState {
        val nextState = state ?: ListStatusStateFactory.create()

        return when(action) {
            is GeofenceStatsLoaded -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    stats = action.stats,
                    error = null
                )
            }

            is ListErrorAction2 -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    stats = mutableListOf(),
                    error = action.error
                )
            }

            else -> { nextState }
        }
    }
}
