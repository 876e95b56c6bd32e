package app.action

import I9.a_2
import app.state.BikeModel

/**
 * payload is readable anywhere but can be reassigned only inside this class.
 */
class ModelLoadedAction(payload: BikeModel) : a_2 {
    var payload: BikeModel = payload
        private set
}
