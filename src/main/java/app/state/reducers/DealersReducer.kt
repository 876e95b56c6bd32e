/*
 * Reduces dealer actions into a DealersState, creating the factory default when none exists. Most
 * branches set only the load flags, the selected dealer and the error, and carry the list, meta
 * and isEmpty over unchanged. Paged results merge into the cached list by id, and the page comes
 * from the cached count and the page limit. Branches that set the page use update instead of copy.
 */
package app.state.reducers

import app.action.BikeRefreshedAction
import app.action.DealerIdChangedEvent
import app.action.DealerLoadedAction
import app.action.DealerUpdatedAction
import app.action.DealersClearAction
import app.action.DealersEmptyAction
import app.action.DealersFailAction
import app.action.DealersLoadErrorAction
import app.action.DealersLoadedAction
import app.action.DealersPageErrorAction
import app.action.DealersPageResetAction
import app.action.DealersPageStartAction
import app.action.DealersSetFilterAction
import app.action.LinkDealersLoadAction
import app.state.DealersState
import app.state.DealersStateFactory
import app.store.Action

object DealersReducer {
    fun reduce(action: Action, state: DealersState?): DealersState {
        val state = state ?: DealersStateFactory.create()
        if (action is DealerIdChangedEvent) {
            // Starting a load for a changed dealer id drops the current dealer until
            // DealerUpdatedAction or DealerLoadedAction sets a new one.
            return state.copy(isLoading = true, isLoaded = false, isEmpty = state.isEmpty, dealers = state.dealers, meta = state.meta, dealer = null, error = null)
        }
        if (action is DealerUpdatedAction) {
            return state.copy(isLoading = false, isLoaded = true, isEmpty = state.isEmpty, dealers = state.dealers, meta = state.meta, dealer = action.dealer, error = null)
        }
        if (action is LinkDealersLoadAction) {
            return state.copy(isLoading = true, isLoaded = false, isEmpty = state.isEmpty, dealers = state.dealers, meta = state.meta, dealer = null, error = null)
        }
        if (action is DealerLoadedAction) {
            return state.copy(isLoading = false, isLoaded = true, isEmpty = state.isEmpty, dealers = state.dealers, meta = state.meta, dealer = action.dealer, error = null)
        }
        if (action is DealersLoadErrorAction) {
            // Failures keep the list, meta and selected dealer, so only the flags and the error
            // change.
            return state.copy(isLoading = false, isLoaded = false, isEmpty = state.isEmpty, dealers = state.dealers, meta = state.meta, dealer = state.dealer, error = action.error)
        }
        if (action is DealersFailAction) {
            return state.copy(isLoading = false, isLoaded = false, isEmpty = state.isEmpty, dealers = state.dealers, meta = state.meta, dealer = state.dealer, error = action.error)
        }
        if (action is DealersClearAction) {
            return state.update(
                isLoading = true,
                isLoaded = false,
                isEmpty = state.isEmpty,
                page = state.page,
                dealers = state.dealers,
                meta = state.meta,
                dealer = state.dealer,
                error = null
            )
        }
        if (action is DealersSetFilterAction) {
            return state.update(
                isLoading = false,
                isLoaded = false,
                isEmpty = state.isEmpty,
                page = state.page,
                dealers = state.dealers,
                meta = state.meta,
                dealer = state.dealer,
                error = action.error
            )
        }
        if (action is DealersEmptyAction) {
            // Only isEmpty changes; the other flags and data stay as they are.
            return state.copy(isEmpty = true)
        }
        if (action is DealersLoadedAction) {
            val cache = state.dealers
            // Each incoming dealer is added to the existing cache list only when no cached dealer
            // has its id. Because the cache grows during the loop, a repeat of an id within the
            // same page is skipped too.
            action.dealers.data.forEach { dealer ->
                if (cache?.isEmpty() == true || cache?.all { it.id != dealer.id } == true) {
                    cache.add(dealer)
                }
            }
            // The page is the number of limit-sized pages the cache fills: 25 cached dealers with
            // a limit of 10 give ceil(2.5) = 3.
            val page = Math.ceil(cache!!.count().toDouble() / action.dealers.meta.limit).toInt()
            return state.update(
                isLoading = false,
                isLoaded = true,
                isEmpty = state.isEmpty,
                page = page,
                dealers = cache,
                meta = action.dealers.meta,
                dealer = state.dealer,
                error = null
            )
        }
        if (action is DealersPageResetAction) {
            return state.copy(isLoading = true, isLoaded = false, isEmpty = state.isEmpty, dealers = state.dealers, meta = state.meta, dealer = null, error = null)
        }
        if (action is BikeRefreshedAction) {
            // A bike refresh marks dealers as loaded and clears the selected dealer.
            return state.copy(isLoading = false, isLoaded = true, isEmpty = state.isEmpty, dealers = state.dealers, meta = state.meta, dealer = null, error = null)
        }
        if (action is DealersPageErrorAction) {
            // Meta is cleared here, and the next DealersLoadedAction stores the meta from its
            // payload.
            return state.update(
                isLoading = false,
                isLoaded = false,
                isEmpty = state.isEmpty,
                page = state.page,
                dealers = state.dealers,
                meta = null,
                dealer = state.dealer,
                error = action.error
            )
        }
        if (action is DealersPageStartAction) {
            // Starting paging resets the page to 1 and clears meta, dealer and error. The cached
            // dealers list is kept, so newly loaded pages merge into it.
            return state.update(
                isLoading = false,
                isLoaded = false,
                isEmpty = state.isEmpty,
                page = 1,
                dealers = state.dealers,
                meta = null,
                dealer = null,
                error = null
            )
        }
        return state
    }
}
