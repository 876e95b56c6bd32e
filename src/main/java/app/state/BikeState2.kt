/*
 * An immutable statistics list state: update builds a new copy with all four fields replaced, and
 * the factory starts it empty.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.Statistic

/** The selected bike's statistics list, emptied on reset and error. */
data class BikeState2(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val statistics: List<Statistic>,
    val error: Throwable?
) : ViewState {
    /**
     * False both before loading and after a reset or error empties the list.
     */
    val hasStatistics: Boolean get() = statistics.isNotEmpty()

    fun update(isLoading: Boolean, isLoaded: Boolean, statistics: List<Statistic>, error: Throwable?) =
        BikeState2(isLoading, isLoaded, statistics, error)
}

object ClearableListStateFactory {
    /**
     * Starts neither loading nor loaded, with an empty list and no error.
     */
    fun create() = BikeState2(false, false, ArrayList(), null)
}
