/*
 * Action wrapping the throwable raised when a delete fails.
 */
package app.action

import app.store.Action

class DeleteFailed(val error: Throwable) : Action
