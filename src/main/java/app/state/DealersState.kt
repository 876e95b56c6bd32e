package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.pagination.CTMeta

/**
 * The dealers loaded page by page ([page] pages so far; [isEmpty] once the last page is in) and
 * the bike's dealer.
 */
data class DealersState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val isEmpty: Boolean,
    val page: Int,
    val dealers: ArrayList<Dealer>,
    val meta: CTMeta?,
    val dealer: Dealer?,
    val error: Throwable?
) : ViewState {
    @JvmName("loadingNow")
    fun isLoading() = isLoading
    @JvmName("loadedNow")
    fun isLoaded() = isLoaded
    fun attemptCount() = page
    fun isComplete() = isEmpty
    fun dealer() = dealer
    fun dealers() = dealers

    fun update(isLoading: Boolean, isLoaded: Boolean, isEmpty: Boolean, page: Int, dealers: ArrayList<Dealer>, meta: CTMeta?, dealer: Dealer?, error: Throwable?) =
        DealersState(isLoading, isLoaded, isEmpty, page, dealers, meta, dealer, error)
}

object DealersStateFactory {
    fun create() = DealersState(false, false, false, 1, ArrayList(), null, null, null)
}
