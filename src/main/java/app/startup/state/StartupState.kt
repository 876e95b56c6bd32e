/*
 * Keeps the outcome of the startup update request: the reducer builds a fresh StartupState for
 * each update action and leaves other actions' state as it is.
 */
package app.startup.state

import app.action.UpdateFailedAction
import app.action.UpdateRequestedAction
import app.store.Action
import app.store.ViewState

/** How the last account request of app.startup.StartupPresenter ended. */
data class StartupState(val loading: Boolean = false, val success: Boolean = false, val error: Throwable? = null, val successes: Int = 0) : ViewState {
    fun isLoading(): Boolean = loading
    fun isSuccess(): Boolean = success
    fun error(): Throwable? = error
}

object StartupReducer {
    /**
     * A success counts up from the previous count, so 2 becomes 3. A failure resets the count to 0
     * with success false. A null state becomes the defaults.
     */
    fun reduce(action: Action, state: StartupState?): StartupState = when (action) {
        is UpdateRequestedAction -> StartupState(success = true, successes = (state?.successes ?: 0) + 1)
        is UpdateFailedAction -> StartupState(error = action.payload)
        else -> state ?: StartupState()
    }
}
