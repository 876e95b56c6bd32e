package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.data.pagination.CTMeta

/**
 * pageNo and the nullable meta accompany the rides list for paging.
 */
data class RidesListState(
    val loading: Boolean,
    val loaded: Boolean,
    val pageNo: Int,
    val rides: ArrayList<Ride>,
    val meta: CTMeta?,
    val error: Throwable?
) : ViewState
