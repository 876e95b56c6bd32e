/*
 * Reduces trip-detail actions into a ComparisonState, creating the factory default when none
 * exists. Reset and refresh only mark a load in progress, and a result is stored while loading
 * continues. A loaded model fills in the titles, dates, values and derived lists.
 */
package app.state.reducers

import app.action.ModelLoadedAction
import app.action.ResultAction
import app.action.TripRefreshAction
import app.action.TripResetAction
import app.state.ComparisonState
import app.state.TripDetailStateFactory
import app.store.Action
import app.util.CollectionUtils

object TripDetailReducer {
    fun reduce(action: Action, state: ComparisonState?): ComparisonState {
        var state = state
        if (state == null) {
            state = TripDetailStateFactory.create()
        }
        if (action is TripResetAction) {
            return state!!.copy(isLoading = true, isLoaded = false)
        }
        if (action is TripRefreshAction) {
            return state!!.copy(isLoading = true, isLoaded = false)
        }
        if (action is ResultAction) {
            // The result is stored, but isLoading stays true until ModelLoadedAction sets it to
            // false.
            return state!!.copy(isLoading = true, isLoaded = false, result = action.result)
        }
        if (action is ModelLoadedAction) {
            // The start and end lists pass the model's values, with the id of the currently
            // selected model, to CollectionUtils.union and subtract. The raw values are stored
            // alongside them.
            val list = CollectionUtils.union(action.model.startValues, state.selectedModel.id)
            val list2 = CollectionUtils.subtract(action.model.endValues, state.selectedModel.id)
            return state.copy(
                isLoading = false,
                isLoaded = true,
                title = action.model.title,
                subtitle = action.model.subtitle,
                startDate = action.model.startDate,
                endDate = action.model.endDate,
                startValues = action.model.startValues,
                endValues = action.model.endValues,
                startList = list,
                endList = list2,
                error = null
            )
        }
        return state
    }
}
