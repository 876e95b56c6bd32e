package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.CTBikeStateModel

/**
 * The selected bike together with its features, dealer and backend state: the view of the store
 * that AppState.bikeState() gives (the bike list alone is AppState.bikeState).
 */
data class BikeState(
    val bikes: BikesState,
    val features: LoadState,
    val dealers: DealersState,
    val model: FlagState
) : ViewState {
    val isLoading: Boolean get() = bikes.isLoading
    val isLoaded: Boolean get() = bikes.isLoaded
    val bike: Bike? get() = bikes.bike

    fun bike(): Bike? = bikes.bike
    fun loaded(): Boolean = bikes.isLoaded
    fun error(): Throwable? = bikes.error
    fun model(): CTBikeStateModel? = model.bikeStateModel
    fun featuresState(): LoadState = features
    fun dealersState(): DealersState = dealers
    fun modelState(): FlagState = model
}

/** A value read from the state with value(). */
class StateValue<T>(private val value: T) {
    fun value(): T = value
}
