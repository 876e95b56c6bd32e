/*
 * Action wrapping the throwable raised when a load fails.
 */
package app.action

import app.store.Action

class LoadFailed(val error: Throwable) : Action
