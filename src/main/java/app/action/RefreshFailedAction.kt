/*
 * Carries the Throwable from a failed refresh as a ReKotlin store action.
 */
package app.action

import org.rekotlin.Action

class RefreshFailedAction(val error: Throwable) : Action
