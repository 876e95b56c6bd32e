/*
 * Action wrapping the throwable raised by a timeout.
 */
package app.action

import app.store.Action

class TimeoutFailure(val error: Throwable) : Action
