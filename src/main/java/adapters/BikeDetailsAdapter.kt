/*
 * Feeds a sticky-header grid from the settings lists. Each list is one section: its title is the
 * header and its items are centred text cells with an icon above. Titles and icons are looked up
 * as resources by name.
 */
package adapters

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.settings.BikeSettingsList
import base.ButtonClickListener
import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter

/**
 * The settings grid: one section per settings list, headed by its title; each item shows its
 * icon and title and reports its name when tapped. Restricted (selected) items are dimmed.
 */
class BikeDetailsAdapter(
    private val sections: List<BikeSettingsList>,
    private val listener: ButtonClickListener
) : StickyHeaderGridAdapter() {

    override fun getSectionCount() = sections.size

    /**
     * The item count of a section is the size of that list's items.
     */
    override fun getSectionItemCount(section: Int) = sections[section].items.size

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerType: Int) =
        HeaderViewHolder(TextView(parent.context).apply { setPadding(32, 24, 32, 8) })

    override fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int) =
        ItemViewHolder(TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setPadding(4, 8, 4, 8)
        })

    override fun onBindHeaderViewHolder(viewHolder: HeaderViewHolder, section: Int) {
        (viewHolder.itemView as TextView).text = sections[section].title
    }

    override fun onBindItemViewHolder(viewHolder: ItemViewHolder, section: Int, offset: Int) {
        val item = sections[section].items[offset]
        val view = viewHolder.itemView as TextView
        val res = view.resources
        val pkg = view.context.packageName
        // getIdentifier returns 0 when no string has that name, and then the raw itemName is
        // shown. For example, an unknown titleKey shows the item's name.
        view.text = res.getIdentifier(item.titleKey, "string", pkg).let { if (it != 0) res.getString(it) else item.itemName }
        val icon = res.getIdentifier(item.iconKey, "drawable", pkg)
        // The icon sits above the text. When no drawable has the key's name, the cell has no icon.
        view.setCompoundDrawablesWithIntrinsicBounds(null, if (icon != 0) ContextCompat.getDrawable(view.context, icon) else null, null, null)
        view.alpha = if (item.isSelected) 0.4f else 1f
        // Items without a name do nothing when tapped.
        view.setOnClickListener { item.itemName?.let { listener.onActionClicked(it) } }
    }
}
