/*
 * Tracks login progress in a LoginState. LoginAction and AuthTokenAction start loading,
 * LoadingStoppedAction marks it finished, and LoadingFailedAction and LoadingErrorAction store the
 * action's error. ErrorAction2 replaces the state with LoadingStateFactory.create(), the same
 * value used when the state is null.
 */
package app.state.reducers

import app.action.AuthTokenAction
import app.action.ErrorAction2
import app.action.LoadingErrorAction
import app.action.LoadingFailedAction
import app.action.LoadingStoppedAction
import app.action.LoginAction
import app.state.LoadingStateFactory
import app.state.LoginState
import app.store.Action

/*
* LoadingReducer
* 
* Note: Action Types
* 
* LoginAction 
* LoadingFailedAction 
* LoadingStoppedAction 
* LoadingErrorAction 
* ErrorAction2 
* AuthTokenAction
* 
*/
object LoadingReducer {

    fun reduce(action: Action, state: LoginState?): LoginState {
        val nextState = state ?: LoadingStateFactory.create()

        return when(action) {
            is LoginAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    error = null
                )
            }

            is LoadingFailedAction -> {
                // LoadingFailedAction and LoadingErrorAction produce identical states. Which of
                // the two arrived is not recorded beyond the error value itself.
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    error = action.error
                )
            }

            is LoadingErrorAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    error = action.error
                )
            }

            is LoadingStoppedAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    error = null
                )
            }

            is AuthTokenAction -> {
                // AuthTokenAction has exactly the same effect on this state as LoginAction:
                // loading starts and any earlier error is cleared.
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    error = null
                )
            }

            is ErrorAction2 -> LoadingStateFactory.create()

            else -> { nextState }
        }
    }
}
