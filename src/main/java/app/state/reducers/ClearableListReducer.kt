/*
 * Reduces list actions into a BikeState2, creating the factory default when none exists. Reset and
 * error both empty the list, and the error also clears both load flags. Clear restores the factory
 * state, and loaded statistics replace the list and drop the error.
 */
package app.state.reducers

import app.action.ListClearAction
import app.action.ListErrorAction
import app.action.ListResetAction
import app.action.StatisticsLoadedAction
import app.state.BikeState2
import app.state.ClearableListStateFactory
import app.store.Action

object ClearableListReducer {
    fun reduce(action: Action, state: BikeState2?): BikeState2 {
        var state = state
        if (state == null) {
            state = ClearableListStateFactory.create()
        }
        if (action is ListResetAction) {
            return state!!.update(true, false, ArrayList(), null)
        }
        if (action is ListErrorAction) {
            return state!!.update(false, false, ArrayList(), action.error)
        }
        if (action is ListClearAction) {
            return ClearableListStateFactory.create()
        }
        if (action is StatisticsLoadedAction) {
            return state!!.update(false, true, action.statistics, null)
        }
        return state!!
    }
}
