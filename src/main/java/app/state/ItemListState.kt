/*
 * Holds a location list with its load flags; the factory starts it empty and not loaded.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.Location

/** Today's locations of the selected bike. */
data class ItemListState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val list: List<Location>,
    val error: Throwable?
) : ViewState

object ItemListStateFactory {
    fun create() = ItemListState(false, false, emptyList(), null)
}
