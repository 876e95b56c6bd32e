package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.CTActivityModel
import com.privalio.ctkit.sdk.data.pagination.CTMeta

/** The activity feed: the pages loaded so far (page is the last one), their meta and load flags. */
data class ActivityListState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val page: Int,
    val list: ArrayList<CTActivityModel>,
    val meta: CTMeta?,
    val error: Throwable?
) : ViewState {
    val items: List<CTActivityModel>
        get() = list

    fun update(isLoading: Boolean, isLoaded: Boolean, page: Int, list: ArrayList<CTActivityModel>, meta: CTMeta?, error: Throwable?) =
        ActivityListState(isLoading, isLoaded, page, list, meta, error)
}

object ActivityListStateFactory {
    fun create() = ActivityListState(false, false, 1, ArrayList(), null, null)
}
