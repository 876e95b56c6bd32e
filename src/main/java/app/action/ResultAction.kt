/*
 * Wraps a Period2 whose result property is read-only outside this action.
 */
package app.action

import org.rekotlin.Action
import app.state.Period2

class ResultAction(payload: Period2) : Action {
    var result: Period2 = payload
        private set
}
