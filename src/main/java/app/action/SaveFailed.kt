/*
 * Action wrapping the throwable raised when a save fails.
 */
package app.action

import app.store.Action

class SaveFailed(val error: Throwable) : Action
