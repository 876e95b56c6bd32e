/*
 * Action wrapping the throwable raised by a network failure.
 */
package app.action

import app.store.Action

class NetworkFailure(val error: Throwable) : Action
