/*
 * Carries one text String as a ReKotlin action for store dispatch.
 */
package app.action

import org.rekotlin.Action

class TextAction(val text: String) : Action
