/*
 * Tracks one request's progress in a PasswordResetState. SimpleResetAction starts it,
 * SimpleLoadedAction ends it successfully and SimpleErrorAction ends it with the action's error. A
 * null state starts from SimpleStateFactory.create(), and every other action returns the state
 * unchanged.
 */
package app.state.reducers

import app.action.SimpleErrorAction
import app.action.SimpleLoadedAction
import app.action.SimpleResetAction
import app.state.PasswordResetState
import app.state.SimpleStateFactory
import app.store.Action

/*
* SimpleStateReducer
* 
* Note: Action Types
* 
* SimpleErrorAction 
* SimpleLoadedAction 
* SimpleResetAction
*
*/
object SimpleStateReducer {

    fun reduce(action: Action, state: PasswordResetState?): PasswordResetState {
        val nextState = state ?: SimpleStateFactory.create()

        return when(action) {
            is SimpleResetAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    error = null
                )
            }

            is SimpleLoadedAction -> {
                // The error is cleared together with the loading flag, so a success after an
                // earlier SimpleErrorAction leaves no stale error behind.
                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    error = null
                )
            }

            is SimpleErrorAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    error = action.error
                )
            }

            else -> { nextState }
        }
    }
}
