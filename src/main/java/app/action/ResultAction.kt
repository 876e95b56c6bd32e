package app.action

import I9.a_2
import app.state.Period2

/**
 * payload has a private setter, so only this class can reassign it.
 */
class ResultAction(payload: Period2) : a_2 {
    var payload: Period2 = payload
        private set
}
