/*
 * Carries an Int count, which defaults to 1 when omitted, as a store action.
 */
package app.action

import org.rekotlin.Action

class CountAction(val count: Int = 1) : Action
