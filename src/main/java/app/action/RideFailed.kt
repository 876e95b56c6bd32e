/*
 * Action wrapping the throwable raised when a ride operation fails.
 */
package app.action

import app.store.Action

class RideFailed(val error: Throwable) : Action
