package app.state.reducers

import app.action.ActivityContextAction
import app.action.FetchCurrentUserAction
import app.action.SessionErrorAction
import app.action.UpdateUserAction
import app.action.UserLoaded
import app.state.UserState
import app.store.Action

/** The signed-in user: loaded by the user effects, edited in place by UserLoaded. */
object UserReducer {
    fun reduce(action: Action, state: UserState?): UserState {
        val nextState = state ?: UserState(false, false, null, null)
        return when (action) {
            is FetchCurrentUserAction -> nextState.copy(isLoading = true, error = null)
            is UpdateUserAction -> UserState(false, true, action.user, null)
            is UserLoaded -> nextState.copy(isLoading = false, isLoaded = true, user = action.user, error = null)
            is SessionErrorAction -> nextState.copy(isLoading = false, error = action.error)
            // Signing out (ActivityContextAction clears the sessions) forgets the user.
            is ActivityContextAction -> UserState(false, false, null, null)
            else -> nextState
        }
    }
}

/** The last session error, which the start-up logic turns into ErrorAction2. */
object ErrorReducer {
    fun reduce(action: Action, state: app.state.ErrorState?): app.state.ErrorState {
        val nextState = state ?: app.state.ErrorState(null)
        return when (action) {
            is SessionErrorAction -> app.state.ErrorState(action.error)
            is app.action.ErrorAction2 -> app.state.ErrorState(null)
            else -> nextState
        }
    }
}

/** The driving behaviour reports: loading, loaded (the four reports in order) or failed. */
object DrivingReportReducer {
    fun reduce(action: Action, state: app.state.DrivingReportState?): app.state.DrivingReportState {
        val nextState = state ?: app.state.DrivingReportState(false, false, null, null, null, null, null)
        return when (action) {
            is app.action.DrivingReportsLoading -> nextState.copy(isLoading = true, isLoaded = false, error = null)
            is app.action.DrivingReportsLoaded -> app.state.DrivingReportState(
                false, true, null, action.averageReport, action.userReport, action.weeklyReport, action.monthlyReport
            )
            is app.action.DrivingReportsFailed -> nextState.copy(isLoading = false, isLoaded = false, error = action.error)
            else -> nextState
        }
    }
}
