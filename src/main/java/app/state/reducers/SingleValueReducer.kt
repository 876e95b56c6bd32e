/*
 * Stores the value of each SetValueAction through update, creating the factory default when no
 * state exists, and returns the state unchanged for any other action.
 */
package app.state.reducers

import app.action.SetValueAction
import app.state.SingleValueState
import app.state.SingleValueStateFactory
import app.store.Action

object SingleValueReducer {
    fun reduce(action: Action, state: SingleValueState?): SingleValueState {
        var state = state
        if (state == null) {
            state = SingleValueStateFactory.create()
        }
        if (action is SetValueAction) {
            return state!!.update(action.value)
        }
        return state!!
    }
}
