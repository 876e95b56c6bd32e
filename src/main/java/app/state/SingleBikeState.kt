/*
 * Holds the bike type with its load flags; update() returns a new instance, and hasError() is true
 * whenever an error is set.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.BikeType

/** The bike type of the selected (or the registering) bike. */
data class SingleBikeState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val bikeType: BikeType?,
    val error: Throwable?
) : ViewState {
    /**
     * The isLoading property's JVM getter is already named isLoading(), so this function needs
     * another JVM name.
     */
    @JvmName("loadingNow")
    fun isLoading() = isLoading
    fun hasError() = error != null
    fun bikeType(): BikeType? = bikeType
    fun value(): BikeType? = bikeType

    fun update(isLoading: Boolean, isLoaded: Boolean, bikeType: BikeType?, error: Throwable?) =
        SingleBikeState(isLoading, isLoaded, bikeType, error)
}

object SingleBikeStateFactory {
    fun create() = SingleBikeState(false, false, null, null)
}
