/*
 * Reduces accessory-load actions into a LoadState, creating the factory default when none exists.
 * A fetch and a save failure both pass null as the third argument, so loaded features are dropped.
 * Loaded features are stored with the error cleared, and a clear action restores the factory
 * state.
 */
package app.state.reducers

import app.action.BikeFeaturesLoaded
import app.action.FetchAccessoriesAction
import app.action.LoadClearAction
import app.action.SaveFailed
import app.state.LoadState
import app.state.LoadStateFactory
import app.store.Action

object LoadStateReducer {
    fun reduce(action: Action, state: LoadState?): LoadState {
        @Suppress("NAME_SHADOWING") var state = state
        if (state == null) {
            state = LoadStateFactory.create()
        }
        if (action is FetchAccessoriesAction) {
            return state!!.update(true, false, null, null)
        }
        if (action is BikeFeaturesLoaded) {
            return state!!.update(false, true, action.features, null)
        }
        if (action is SaveFailed) {
            return state!!.update(false, false, null, action.error)
        }
        if (action is LoadClearAction) {
            return LoadStateFactory.create()
        }
        return state!!
    }
}
