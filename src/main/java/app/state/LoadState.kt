/*
 * Holds the bike features with their load flags and returns them under several names; update()
 * returns a new instance instead of changing this one.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.BikeFeatures

/** The selected bike's features (read as featuresState, featureState, bikeFeaturesState ...). */
data class LoadState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val features: BikeFeatures?,
    val error: Throwable?
) : ViewState {
    val bikeFeatures: BikeFeatures? get() = features
    val isReady: Boolean get() = isLoaded

    fun features(): BikeFeatures? = features
    fun value(): BikeFeatures? = features

    /** Features are reloaded (FetchAccessoriesAction) when another bike is selected. */
    fun selectionChanged(): Boolean = isLoading

    /**
     * Renamed for Java because the features property's getter already has the JVM name
     * getFeatures.
     */
    @JvmName("featuresValue")
    fun getFeatures(): BikeFeatures? = features
    /**
     * Renamed for the same reason: the bikeFeatures property's getter is getBikeFeatures.
     */
    @JvmName("bikeFeaturesValue")
    fun getBikeFeatures(): BikeFeatures? = features

    fun update(isLoading: Boolean, isLoaded: Boolean, features: BikeFeatures?, error: Throwable?) =
        LoadState(isLoading, isLoaded, features, error)
}

object LoadStateFactory {
    fun create() = LoadState(false, false, null, null)
}
