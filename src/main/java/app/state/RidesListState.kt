/*
 * Immutable view state for a paged ride list, holding the page number, pagination metadata,
 * loading flags and an error.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.data.pagination.CTMeta

data class RidesListState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val pageNo: Int,
    val rides: ArrayList<Ride>,
    val meta: CTMeta?,
    val error: Throwable?
) : ViewState {
    val loading: Boolean get() = isLoading
    val loaded: Boolean get() = isLoaded

    /** The last page loaded. */
    val page: Int get() = pageNo

    /**
     * The JvmName avoids a JVM signature clash with the getter generated for the rides property.
     */
    @JvmName("ridesValue")
    fun getRides(): ArrayList<Ride> = rides
}
