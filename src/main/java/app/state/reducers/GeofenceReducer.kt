/*
 * Tracks a list of geofences plus loading, loaded and error flags in a GeofenceListState, starting
 * from GeofenceStateFactory.create() when the state is null. GeofencesLoaded, FetchGeofencesAction
 * and GeofencesFailedAction replace the whole list. GeofenceLoaded, GeofenceUpdated and
 * GeofenceRemovedAction cast the current list to ArrayList, edit it in place and put that same
 * list object into the copy. Start-of-operation actions set isLoading and keep the list. Error
 * actions keep the list and store the error, except GeofencesFailedAction, which also empties it.
 * GeofencesClearedAction resets to the factory default.
 */
package app.state.reducers

import app.action.FetchGeofencesAction
import app.action.GeofenceCreated
import app.action.GeofenceFailedAction
import app.action.GeofenceLoaded
import app.action.GeofenceRemovedAction
import app.action.GeofenceSelected
import app.action.GeofenceSyncErrorAction
import app.action.GeofenceUpdated
import app.action.GeofencesClearedAction
import app.action.GeofencesErrorAction
import app.action.GeofencesFailedAction
import app.action.GeofencesLoaded
import app.action.DeleteGeofenceAction
import app.state.GeofenceListState
import app.state.GeofenceStateFactory
import app.store.Action
import com.privalio.ctkit.sdk.data.Geofence

/*
* GeofenceReducer
* 
* Note: Action Types
* 
* FetchGeofencesAction 
* GeofencesFailedAction 
* GeofencesClearedAction 
* GeofencesLoaded  
* GeofenceCreated 
* GeofenceUpdated 
* GeofenceFailedAction 
* DeleteGeofenceAction 
* GeofenceRemovedAction 
* GeofenceSyncErrorAction 
* GeofenceSelected 
* GeofenceLoaded 
* GeofencesErrorAction
*
*/
object GeofenceReducer {

    fun reduce(action: Action, state: GeofenceListState?): GeofenceListState {
        val nextState = state ?: GeofenceStateFactory.create()

        return when (action) {
            is GeofenceLoaded -> {
                val geofence = action.geofence

                // contains relies on Geofence.equals, so the geofence is appended only when no
                // stored element is equal to it. A second geofence that shares only the id is not
                // checked for here.
                val geofences = nextState.geofences as ArrayList<Geofence>

                if (!geofences.contains(geofence)) {
                    geofences.add(geofence)
                }

                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    geofences = geofences,
                    error = null
                )
            }

            is GeofenceUpdated -> {
                val geofence = action.geofence

                // Every element with a matching id is replaced, not just the first. Assigning by
                // index does not change the list size, so the iteration stays valid. If no id
                // matches, the list is left as is, yet the state is still marked loaded.
                val geofences = nextState.geofences as ArrayList<Geofence>
                geofences.forEachIndexed { index, localGeofence ->
                    if (localGeofence.id == geofence.id) {
                        geofences[index] = geofence
                    }
                }

                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    geofences = geofences,
                    error = null
                )
            }

            is GeofencesLoaded -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    geofences = action.geofences,
                    error = null
                )
            }

            is DeleteGeofenceAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    geofences = nextState.geofences,
                    error = null
                )
            }

            is GeofenceSyncErrorAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    geofences = nextState.geofences,
                    error = action.error
                )
            }

            is GeofenceFailedAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    geofences = nextState.geofences,
                    error = action.error
                )
            }

            is GeofenceRemovedAction -> {
                val id = action.id

                // Only the first geofence with this id is removed. If none has it, nothing changes
                // and the state is still marked loaded.
                val geofences = nextState.geofences as ArrayList<Geofence>
                geofences.find { it.id == id }?.let { geofences.remove(it) }

                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    geofences = geofences,
                    error = null
                )
            }

            is GeofenceCreated -> {
                // Nothing is added to the list here. Of the actions shown, only GeofenceLoaded
                // appends a single geofence.
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    geofences = nextState.geofences,
                    error = null
                )
            }

            is GeofencesClearedAction -> GeofenceStateFactory.create()

            is GeofencesErrorAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    geofences = nextState.geofences,
                    error = action.error
                )
            }

            is GeofencesFailedAction -> {
                // Unlike the other error branches, this one discards the list, so the state holds
                // no geofences together with the error.
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    geofences = mutableListOf(),
                    error = action.error
                )

            }

            is GeofenceSelected -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    geofences = nextState.geofences,
                    error = null
                )
            }

            is FetchGeofencesAction -> {
                // The list is emptied when a fetch starts, so no earlier geofences remain in state
                // while the fetch is pending. GeofencesLoaded is the branch that installs a full
                // list.
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    geofences = mutableListOf(),
                    error = null
                )
            }

            else -> { nextState }
        }
    }
}
