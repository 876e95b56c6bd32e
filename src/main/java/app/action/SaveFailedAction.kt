/*
 * Carries the Throwable from a failed save as a ReKotlin store action.
 */
package app.action

import org.rekotlin.Action

class SaveFailedAction(val error: Throwable) : Action
