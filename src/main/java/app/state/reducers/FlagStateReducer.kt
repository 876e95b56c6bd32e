package app.state.reducers

import app.action.BikeIdSelectedAction
import app.action.BikeStateAction
import app.action.ErrorAction
import app.action.FlagClearAction
import app.action.FlagRefreshAction
import app.action.InviteFailed
import app.state.FlagState
import app.state.FlagStateFactory2
import app.store.Action

object FlagStateReducer {
    /**
     * A null state starts from the factory default, and any other action returns the state
     * unchanged.
     */
    fun reduce(action: Action, state: FlagState?): FlagState {
        var state = state
        if (state == null) {
            state = FlagStateFactory2.create()
        }
        if (action is BikeIdSelectedAction) {
            // Selecting a bike starts a load and clears the previous bike state and error.
            return state!!.update(true, false, null, null)
        }
        if (action is ErrorAction) {
            // Errors keep the current bike state, so it survives a failure.
            return state!!.update(false, false, state!!.bikeStateModel, action.error)
        }
        if (action is FlagClearAction) {
            return FlagStateFactory2.create()
        }
        if (action is BikeStateAction) {
            return state!!.update(false, true, action.bikeState, null)
        }
        if (action is FlagRefreshAction) {
            // Refresh keeps the bike state while reloading, unlike selection.
            return state!!.update(true, false, state!!.bikeStateModel, null)
        }
        if (action is InviteFailed) {
            return state!!.update(false, false, state!!.bikeStateModel, action.error)
        }
        return state!!
    }
}
