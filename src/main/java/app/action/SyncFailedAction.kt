/*
 * Carries the Throwable from a failed sync as a ReKotlin store action.
 */
package app.action

import org.rekotlin.Action

class SyncFailedAction(val error: Throwable) : Action
