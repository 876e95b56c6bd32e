/*
 * Action wrapping the throwable raised when an invite operation fails.
 */
package app.action

import app.store.Action

class InviteFailed(val error: Throwable) : Action
