/*
 * Renders a fixed list of notification rows. onCreateViewHolder picks a holder by the view type
 * each item carries, and onBindViewHolder casts the holder by the item's subclass. The two stay
 * matched only because Header, Setting and Text pass HEADER, SETTING and TEXT to their base class.
 */
package app.notifications.settings.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemFooterBinding
import app.databinding.ItemHeaderBinding
import app.databinding.ItemNotificationSettingBinding
import app.notifications.FooterViewHolder
import app.notifications.HeaderViewHolder
import app.notifications.NotificationSettingViewHolder
import app.notifications.settings.items.NotificationListItem
import app.notifications.settings.view.NotificationListener

/** The rows of the notification settings; a setting row reports its position as its type. */
class NotificationSettingsAdapter(
    private val items: List<NotificationListItem>,
    private val listener: NotificationListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is fixed at construction; the adapter never changes it.
     */
    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // TEXT, and any unknown type, falls through to a footer holder.
        return when (viewType) {
            NotificationListItem.HEADER -> HeaderViewHolder(ItemHeaderBinding.inflate(inflater, parent, false))
            NotificationListItem.SETTING -> NotificationSettingViewHolder(ItemNotificationSettingBinding.inflate(inflater, parent, false))
            else -> FooterViewHolder(ItemFooterBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on RecyclerView handing over a holder made for this position's view
        // type. An item and its holder of different kinds would throw ClassCastException.
        when (val item = items[position]) {
            is NotificationListItem.Header -> (holder as HeaderViewHolder).bind(item.text)
            is NotificationListItem.Text -> (holder as FooterViewHolder).bind(item.text)
            is NotificationListItem.Setting -> (holder as NotificationSettingViewHolder).also {
                it.bind(item.item, position)
                // Set on every bind, because a recycled holder may come from another row.
                it.setListener(listener)
            }
        }
    }
}
