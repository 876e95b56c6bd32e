/*
 * Folds activity-list actions into a new ActivityListState, starting from the factory default when
 * no state exists yet. Each recognised action sets the two leading boolean arguments and then
 * pages in data, records an error or drops one entry. Unrecognised actions return the state
 * unchanged.
 */
package app.state.reducers

import app.action.ActivityFilterAction
import app.action.ActivityPageLoaded
import app.action.CountAction
import app.action.MessageAction
import app.action.NoticeAction
import app.action.RefreshFailedAction
import app.state.ActivityListState
import app.state.ActivityListStateFactory
import app.store.Action
import com.privalio.ctkit.sdk.data.CTActivityModel

object ActivityListReducer {
    fun reduce(action: Action, state: ActivityListState?): ActivityListState {
        var state = state
        if (state == null) {
            state = ActivityListStateFactory.create()
        }
        if (action is CountAction) {
            // Keeps the current page and list, and passes null for the meta and error arguments.
            return state!!.update(true, false, state!!.page, state!!.list, null, null)
        }
        if (action is ActivityPageLoaded) {
            var list: ArrayList<CTActivityModel> = state!!.list

            // Add new payload
            if (action.page == 1) {
                // Page 1 replaces the list with a new copy of the payload. Later pages append to
                // the current list object.
                list = ArrayList<CTActivityModel>(action.envelope.data)
            } else {
                list.addAll(action.envelope.data)
            }
            // The payload's meta replaces the stored meta, and any earlier error is cleared.
            return state!!.update(false, true, action.page, list, action.envelope.meta, null)
        }
        if (action is RefreshFailedAction) {
            return state!!.update(false, false, state!!.page, state!!.list, null, action.error)
        }
        if (action is MessageAction) {
            return state!!.copy(true, false, state!!.page, state!!.list, state!!.meta, null)
        }
        if (action is NoticeAction) {
            // Removes every entry whose id equals the notice, then recomputes the page from the
            // meta limit: 45 remaining entries with a limit of 20 give ceil(2.25) = 3. Without
            // meta, the old page is kept.
            val list = ArrayList(state!!.list.filter { it.id != action.notice })
            return state!!.copy(
                false,
                true,
                state!!.meta?.let { Math.ceil(list.size.toDouble() / it.limit).toInt() }
                    ?: state!!.page,
                list,
                state!!.meta,
                null
            )
        }
        if (action is ActivityFilterAction) {
            return state!!.copy(false, false, state!!.page, state!!.list, state!!.meta, action.error)
        }
        return state!!
    }
}
