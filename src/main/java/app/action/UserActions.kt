package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.User
import logging.Logger

/** The current user, as loaded or updated. */
class UpdateUserAction(val user: User?) : Action

class FetchCurrentUserAction : Action

/** Signing in (or registering) ended successfully. */
class LoadingStoppedAction : Action

open class LoadingFailedAction(val error: Throwable) : Action

/** Signing in with e-mail and password failed. */
class LoginFailedAction(error: Throwable) : LoadingFailedAction(error)

open class LoadingErrorAction(val error: Throwable) : Action {
    /** Reports the failure. */
    fun fail() = Logger.e(error)
}

/** Registering with a social sign-in token failed. */
class RegistrationFailedAction(error: Throwable) : LoadingErrorAction(error)

class ServiceErrorAction(val error: Throwable) : Action {
    /** Reports the failure. */
    fun fail() = Logger.e(error)
}

/** Loading or saving the user failed. */
class SessionErrorAction(val error: Throwable) : Action

/** Clears the login and session errors. */
class ErrorAction2 : Action

/** Signs in with these credentials (after a password reset). */
class SimpleLoadedAction(val username: String, val password: String) : Action

class SimpleResetAction : Action

class SimpleErrorAction(val error: Throwable) : Action

/** Checks for an app update at start. */
class UpdateRequestedAction : Action
