/*
 * Reduces single-bike actions into a SingleBikeState, creating the factory default when none
 * exists.
 */
package app.state.reducers

import app.action.ActionError
import app.action.BikeResetAction
import app.action.BikeTypeLoadedAction
import app.logging.Logger
import app.state.SingleBikeState
import app.state.SingleBikeStateFactory
import app.store.Action

object SingleBikeReducer {
    fun reduce(action: Action, state: SingleBikeState?): SingleBikeState {
        var state = state
        if (state == null) {
            state = SingleBikeStateFactory.create()
        }
        if (action is BikeResetAction) {
            // The reset and error branches use copy, so the previously loaded bike type stays in
            // the state. Only the loaded branch replaces it, through update.
            return state!!.copy(isLoading = true, isLoaded = false, error = null)
        }
        if (action is BikeTypeLoadedAction) {
            Logger.log("BikesLoadSuccessAction; " + action.bikeType.toString())
            return state!!.update(false, true, action.bikeType, null)
        }
        if (action is ActionError) {
            return state!!.copy(isLoading = false, isLoaded = false, error = action.error)
        }
        return state!!
    }
}
