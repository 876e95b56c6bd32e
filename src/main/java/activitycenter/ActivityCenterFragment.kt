/*
 * Shows the store's activity feed and keeps track of which activities are new. onViewCreated reads
 * the last seen creation time, sets up the list and the scroll paging, subscribes to the store and
 * asks for page 1. onStateChanged then rebuilds the rows, keeps each row's expanded flag and saves
 * the newest creation time as seen. The store subscription lives from onViewCreated until
 * onDestroyView.
 */
package activitycenter

import activity.ActivityModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.Analytics
import app.action.CountAction
import app.action.MessageAction
import app.state.ActivityListState
import app.store.AppStore
import app.store.StoreSubscriber
import app.ui.EndlessScrollListener
import base.BaseFragment
import com.privalio.R
import com.privalio.ctkit.sdk.data.CTActivityModel
import prefs.PreferencesProvider
import ui.list.RecordListAdapter
import ui.statistic.listener.StatisticListener

/**
 * The activity tab: the activity feed, 50 a page, loaded further while scrolling. Activities newer
 * than the newest one seen before are marked new; a row opens its message when tapped and can be
 * dismissed.
 */
class ActivityCenterFragment : BaseFragment<Any>(), StatisticListener, StoreSubscriber<ActivityListState> {

    private var adapter: RecordListAdapter? = null
    private var empty: TextView? = null
    /**
     * Creation time in milliseconds of the newest activity seen before this view was made. It is
     * read only once, so rows stay marked new while the view lives, even after onStateChanged
     * saves a newer time.
     */
    private var seenDate = 0L
    /**
     * Ids reported by updateActivities. They stay marked new whatever their creation date.
     */
    private val newIds = HashSet<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_center, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        seenDate = PreferencesProvider.getPreferences(requireContext()).getLong(NEWEST_DATE, 0)
        empty = view.findViewById(R.id.activity_empty)
        val list = view.findViewById<RecyclerView>(R.id.activity_list)
        val layoutManager = LinearLayoutManager(requireContext())
        adapter = RecordListAdapter(this, requireContext())
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int) {
                val state = AppStore.instance.state.activities
                // Asks for another page only while fewer rows are loaded than the meta total. For
                // example, 50 loaded of 120 dispatches CountAction(page). Without meta the total
                // counts as 0, so no further page is asked for.
                if (state.list.size < (state.meta?.totalRecords ?: 0)) AppStore.instance.dispatch(CountAction(page))
            }
        })
        // skipRepeats means onStateChanged runs only when the activities slice changes.
        AppStore.instance.subscribe(this) { it.select { s -> s.activities }.skipRepeats() }
        AppStore.instance.dispatch(CountAction(1))
    }

    override fun onDestroyView() {
        // Unsubscribes before the view goes, so the store stops calling onStateChanged for an
        // adapter whose view no longer exists.
        AppStore.instance.unsubscribe(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("activity_center")
    }

    override fun onStateChanged(state: ActivityListState) {
        // Current rows by activity id, so a row's expanded flag carries over when the list is
        // rebuilt.
        val shown = adapter?.getItems()?.associateBy { it.data.id } ?: emptyMap()
        adapter?.setItems(ArrayList(state.list.map {
            // A row is new if it was created after seenDate or its id is in newIds. For example,
            // with seenDate 1000 an activity created at 1500 is new.
            ActivityModel(shown[it.id]?.expanded ?: false, it, it.creationDate.time > seenDate || it.id in newIds)
        }))
        // The empty text shows only once loading has finished. Before that it stays hidden even
        // though the list is empty.
        empty?.visibility = if (state.isLoaded && state.list.isEmpty()) View.VISIBLE else View.GONE
        // What is shown now counts as seen: the dashboard reports only newer activities.
        state.list.maxOfOrNull { it.creationDate.time }?.takeIf { it > seenDate }?.let {
            PreferencesProvider.getPreferences(requireContext()).edit().putLong(NEWEST_DATE, it).apply()
        }
    }

    /** Activities that arrived since the newest one seen: they are marked new. */
    fun updateActivities(activities: ArrayList<CTActivityModel>) {
        // The ids are kept, so later rebuilds in onStateChanged mark these rows new as well.
        newIds.addAll(activities.map { it.id })
        adapter?.getItems()?.let { items ->
            adapter?.setItems(ArrayList(items.map { if (it.data.id in newIds) it.copy(isNew = true) else it }))
        }
    }

    override fun onItemClicked(item: ActivityModel) {
        // The flag is flipped on the shown model itself, and the whole list is redrawn.
        item.expanded = !item.expanded
        adapter?.notifyDataSetChanged()
    }

    override fun onItemDismissed(item: ActivityModel) {
        // Only dispatches the message action with the activity id; the row goes only if the
        // store's state changes.
        AppStore.instance.dispatch(MessageAction(item.data.id))
    }

    companion object {
        /** The creation time of the newest activity the rider has seen. */
        const val NEWEST_DATE = "activity_center_newest_date"

        fun newInstance() = ActivityCenterFragment()
    }
}
