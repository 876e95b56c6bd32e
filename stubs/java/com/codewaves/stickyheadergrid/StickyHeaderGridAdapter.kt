// Stand-in for StickyHeaderGrid (com.codewaves.stickyheadergrid), not served by Maven Central: sections of a header row and items.
package com.codewaves.stickyheadergrid

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays out sections as flat adapter rows, each a header row followed by its items: with sections
 * of 2 and 3 items, position 3 is section 1's header and position 5 its item offset 1 (5 − 3 − 1);
 * both create calls always get type 0.
 */
abstract class StickyHeaderGridAdapter : RecyclerView.Adapter<StickyHeaderGridAdapter.ViewHolder>() {
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    open class HeaderViewHolder(itemView: View) : ViewHolder(itemView)
    open class ItemViewHolder(itemView: View) : ViewHolder(itemView)

    abstract fun getSectionCount(): Int
    abstract fun getSectionItemCount(section: Int): Int
    abstract fun onCreateHeaderViewHolder(parent: ViewGroup, headerType: Int): HeaderViewHolder
    abstract fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int): ItemViewHolder
    abstract fun onBindHeaderViewHolder(viewHolder: HeaderViewHolder, section: Int)
    abstract fun onBindItemViewHolder(viewHolder: ItemViewHolder, section: Int, offset: Int)

    fun getAdapterPositionSection(position: Int): Int {
        var first = 0
        for (section in 0 until getSectionCount()) {
            first += 1 + getSectionItemCount(section)
            if (position < first) return section
        }
        return -1
    }

    // position within the section's items, -1 for its header
    fun getItemSectionOffset(section: Int, position: Int): Int {
        var header = 0
        for (s in 0 until section) header += 1 + getSectionItemCount(s)
        return position - header - 1
    }

    override fun getItemCount() = (0 until getSectionCount()).sumOf { 1 + getSectionItemCount(it) }

    override fun getItemViewType(position: Int) =
        if (getItemSectionOffset(getAdapterPositionSection(position), position) < 0) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        if (viewType == TYPE_HEADER) onCreateHeaderViewHolder(parent, 0) else onCreateItemViewHolder(parent, 0)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val section = getAdapterPositionSection(position)
        val offset = getItemSectionOffset(section, position)
        if (holder is HeaderViewHolder) onBindHeaderViewHolder(holder, section)
        else onBindItemViewHolder(holder as ItemViewHolder, section, offset)
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
