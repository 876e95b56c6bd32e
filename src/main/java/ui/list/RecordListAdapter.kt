/*
 * Shows a list of ActivityModel rows as StatisticViewHolders and wires swipe handling through a
 * SwipeHelper that is built with this adapter. Each bind attaches the helper to the row view at
 * its position. A removal detaches it first, so the positions attached at bind time are renewed as
 * rows rebind.
 */
package ui.list

import activity.ActivityModel
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privalio.R
import databinding.ItemStatisticBinding
import ui.statistic.StatisticViewHolder
import ui.statistic.listener.StatisticListener
import ui.swipe.SwipeAdapterContract
import ui.swipe.SwipeItemContract
import ui.swipe.helper.SwipeHelper

class RecordListAdapter(private val mListener: StatisticListener,
                             private val context: Context): RecyclerView.Adapter<StatisticViewHolder>(),
    SwipeAdapterContract, SwipeItemContract {


    override fun getItemViewType(position: Int): Int {
        // single view type, identified by a resource id
        return R.id.statistic_item
    }

    private var items = ArrayList<ActivityModel>()
    private val swipeHelper = SwipeHelper(this)

    private fun detachHelper() {
        swipeHelper.detach()
    }

    fun getItems() = items

    /**
     * notifyItemRemoved is followed by notifyDataSetChanged, which rebinds every visible row, so
     * each surviving holder is attached again with its shifted position. A position outside items
     * throws.
     */
    fun removeItem(position: Int) {

        detachHelper()

        items.removeAt(position)

        notifyItemRemoved(position)

        notifyDataSetChanged()

    }

    public fun setItems(value: ArrayList<ActivityModel>) {
        // The list is kept by reference, so changes the caller makes to it later show up after the
        // next notify.
        items = value
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onBindViewHolder(viewHolder: StatisticViewHolder, position: Int) {
        val item = items[position]
        viewHolder.bind(item)
        viewHolder.setListener(mListener)

        // The helper is attached on every bind, so a recycled view is attached again with its new
        // position.
        swipeHelper.attach(viewHolder.itemView, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatisticViewHolder {
        return StatisticViewHolder(
            ItemStatisticBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            context
        )
    }
}
