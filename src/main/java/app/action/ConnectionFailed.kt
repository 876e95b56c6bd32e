/*
 * Action wrapping the throwable raised when a connection fails.
 */
package app.action

import app.store.Action

class ConnectionFailed(val error: Throwable) : Action
