/*
 * Carries one message String as a ReKotlin action for store dispatch.
 */
package app.action

import org.rekotlin.Action

class MessageAction(val message: String) : Action
