package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.CTBikeStateModel

/** The selected bike's state (lock, power ...) as the backend reports it; the reducer names it bikeId. */
data class FlagState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val bikeId: CTBikeStateModel?,
    val error: Throwable?
) : ViewState {
    fun value(): CTBikeStateModel? = bikeId
    fun model(): CTBikeStateModel? = bikeId
    val model: CTBikeStateModel? get() = bikeId

    fun update(isLoading: Boolean, isLoaded: Boolean, bikeId: CTBikeStateModel?, error: Throwable?) =
        FlagState(isLoading, isLoaded, bikeId, error)
}

object FlagStateFactory2 {
    fun create() = FlagState(false, false, null, null)
}
