/*
 * Wraps a BikeModel whose model property is read-only outside this action.
 */
package app.action

import org.rekotlin.Action
import app.state.BikeModel

class ModelLoadedAction(payload: BikeModel) : Action {
    var model: BikeModel = payload
        private set
}
