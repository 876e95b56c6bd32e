/*
 * Binds an ActivityModel into an item_statistic row and forwards taps on the row and on its
 * dismiss button to the listener set through setListener. Both click handlers are set once in init
 * and read the current item and listener at tap time, so a recycled holder reports whichever item
 * was bound last.
 */
package ui.statistic

import activity.ActivityModel
import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemStatisticBinding
import ui.statistic.listener.StatisticListener
import java.text.DateFormat

/** One activity: its title (bold while new), date, and its message while opened. */
class StatisticViewHolder(private val binding: ItemStatisticBinding, private val context: Context) :
    RecyclerView.ViewHolder(binding.root) {

    private var item: ActivityModel? = null
    private var listener: StatisticListener? = null

    /**
     * Taps before bind or setListener do nothing, because item and listener start as null.
     */
    init {
        binding.root.setOnClickListener { item?.let { listener?.onItemClicked(it) } }
        binding.dismissButton.setOnClickListener { item?.let { listener?.onItemDismissed(it) } }
    }

    fun bind(item: ActivityModel) {
        this.item = item
        binding.titleText.text = item.data.title ?: item.data.type
        binding.titleText.setTypeface(null, if (item.isNew) Typeface.BOLD else Typeface.NORMAL)
        binding.dateText.text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(item.data.creationDate)
        binding.messageText.text = item.data.message
        binding.messageText.visibility = if (item.expanded && item.data.message != null) View.VISIBLE else View.GONE
    }

    fun setListener(listener: StatisticListener) {
        this.listener = listener
    }
}
