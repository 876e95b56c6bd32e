/*
 * Carries one notice String as a ReKotlin action for store dispatch.
 */
package app.action

import org.rekotlin.Action

class NoticeAction(val notice: String) : Action
