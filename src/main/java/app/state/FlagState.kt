/*
 * Wraps the bike state model with its load flags; value(), model() and the model property all
 * return the same model, and update() builds a new instance instead of changing this one.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.CTBikeStateModel

/** The selected bike's state (lock, power ...) as the backend reports it. */
data class FlagState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val bikeStateModel: CTBikeStateModel?,
    val error: Throwable?
) : ViewState {
    fun value(): CTBikeStateModel? = bikeStateModel
    fun model(): CTBikeStateModel? = bikeStateModel
    val model: CTBikeStateModel? get() = bikeStateModel

    fun update(isLoading: Boolean, isLoaded: Boolean, bikeStateModel: CTBikeStateModel?, error: Throwable?) =
        FlagState(isLoading, isLoaded, bikeStateModel, error)
}

object FlagStateFactory2 {
    /**
     * Starts not loaded and with no model.
     */
    fun create() = FlagState(false, false, null, null)
}
