/*
 * Reduces filter actions into a FilterState, creating the factory default when none exists. Loaded
 * subscriptions replace the list but leave any earlier error in place. RemoveBikeByIdAction
 * empties the subscriptions without touching the load flags or the error.
 */
package app.state.reducers

import app.action.FilterResetAction
import app.action.SaveFailedAction
import app.action.SubscriptionsLoadedAction
import app.state.FilterState
import app.state.FilterStateFactory
import app.store.Action

object FilterStateReducer {
    fun reduce(action: Action, state: FilterState?): FilterState {
        @Suppress("NAME_SHADOWING") var state = state
        if (state == null) {
            state = FilterStateFactory.create()
        }
        if (action is FilterResetAction) {
            // Keeps the current subscriptions while reloading.
            return state!!.copy(isLoading = true, isLoaded = false, error = null)
        }
        if (action is SubscriptionsLoadedAction) {
            return state!!.copy(isLoading = false, isLoaded = true, subscriptions = action.subscriptions)
        }
        if (action is app.action.RemoveBikeByIdAction) {
            return state!!.copy(subscriptions = emptyList())
        }
        if (action is SaveFailedAction) {
            return state!!.copy(isLoading = false, isLoaded = false, error = action.error)
        }
        return state!!
    }
}
