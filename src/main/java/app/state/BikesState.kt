package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.Bike

/**
 * The user's bikes and the selected one ([bike]); [flag] marks a bike update in progress. Callers
 * name the selection bike, selectedBike, currentBike or activeBike.
 */
data class BikesState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val bikes: ArrayList<Bike>,
    val bike: Bike?,
    val flag: Boolean,
    val error: Throwable?
) : ViewState {
    val selectedBike: Bike? get() = bike
    val currentBike: Bike? get() = bike
    val activeBike: Bike? get() = bike
    val loaded: Boolean get() = isLoaded

    fun bike(): Bike? = bike
    fun selectedBike(): Bike? = bike
    fun current(): Bike? = bike
    fun bikes(): List<Bike> = bikes
    fun loaded(): Boolean = isLoaded
    fun error(): Throwable? = error

    @JvmName("bikeValue")
    fun getBike(): Bike? = bike
    @JvmName("selectedBikeValue")
    fun getSelectedBike(): Bike? = bike
    @JvmName("activeBikeValue")
    fun getActiveBike(): Bike? = bike

    fun update(isLoading: Boolean, isLoaded: Boolean, bikes: ArrayList<Bike>, bike: Bike?, flag: Boolean, error: Throwable?) =
        BikesState(isLoading, isLoaded, bikes, bike, flag, error)
}

object BikesStateFactory {
    fun create() = BikesState(false, false, ArrayList(), null, false, null)
}
