/*
 * Derives a new BikesState for bike-list actions, starting from the factory default when none
 * exists. Load actions toggle isLoading and isLoaded, failures store the error, and add, delete
 * and remove actions edit the bike list and the selected bike. Add and delete write into the
 * existing list object, while remove builds a filtered copy.
 */
package app.state.reducers

import app.action.BikeAddAction
import app.action.BikeDeleted
import app.action.BikeRemoveAction
import app.action.BikeSelected
import app.action.BikeSetAction
import app.action.BikeUpdatedAction
import app.action.BikesLoadErrorAction
import app.action.BikesLoadedAction
import app.action.BikesResetAction
import app.action.RideFailed
import app.action.TimeoutFailure
import app.logging.Logger
import app.state.BikesState
import app.state.BikesStateFactory
import app.store.Action
import app.util.CollectionUtils
import com.privalio.ctkit.sdk.data.Bike

object BikesReducer {
    fun reduce(action: Action, state: BikesState?): BikesState {
        var state: BikesState = state ?: BikesStateFactory.create()
        if (action is BikesResetAction) {
            return state.copy(isLoading = true, isLoaded = false, error = null)
        }
        if (action is BikesLoadedAction) {
            Logger.log("BikesLoadSuccessAction; " + action.bikes.size)
            // The cast requires the loaded collection to be an ArrayList at run time.
            return state.copy(isLoading = false, isLoaded = true, bikes = action.bikes as ArrayList<Bike>, error = null)
        }
        if (action is BikesLoadErrorAction) {
            return state.copy(isLoading = false, isLoaded = false, error = action.error)
        }
        if (action is RideFailed) {
            return state.copy(isLoading = false, isLoaded = false, error = action.error)
        }
        if (action is BikeUpdatedAction) {
            // Only this branch sets flag to true; the delete and remove branches set it back to
            // false.
            return state.copy(isLoading = true, isLoaded = false, flag = true, error = null)
        }
        if (action is BikeSelected) {
            return state.copy(
                isLoading = true,
                isLoaded = false,
                bikes = state.bikes,
                bike = state.bike,
                error = null
            )
        }
        if (action is BikeDeleted) {
            val cachedBikes = state.bikes
            // The entry with the same id is replaced at its own position, so list order is kept,
            // and the returned bike also becomes the selected one.
            cachedBikes[cachedBikes.indexOfFirst { it.id == action.bike.id }] = action.bike
            return state.update(isLoading = false, isLoaded = true, bikes = cachedBikes, bike = action.bike, flag = false, error = null)
        }
        if (action is BikeSetAction) {
            // With no bikes loaded, only the selection changes and the load flags stay as they
            // were.
            if (state.bikes.isEmpty()) {
                return state.copy(bike = action.bike, error = null)
            }
            return state.copy(isLoading = false, isLoaded = true, bike = action.bike, error = null)
        }
        if (action is BikeAddAction) {
            val list = state.bikes
            list.add(action.bike)
            return state.copy(bikes = list, bike = action.bike, error = null)
        }
        if (action is BikeRemoveAction) {
            val filtered = ArrayList(state.bikes.filter { it.id !=  action.id})
            // The selection moves to CollectionUtils.first of the remaining bikes.
            return state.update(isLoading = false, isLoaded = true, bikes = filtered, bike = CollectionUtils.first(filtered), flag = false, error = null)
        }
        if (action is TimeoutFailure) {
            return state.copy(isLoading = false, isLoaded = false, error = action.error)
        }
        return state
    }
}
