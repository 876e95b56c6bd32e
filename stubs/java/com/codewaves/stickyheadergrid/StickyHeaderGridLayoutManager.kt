// Stand-in for StickyHeaderGrid (com.codewaves.stickyheadergrid), not served by Maven Central: a grid whose section headers are full-width rows that do not stick.
package com.codewaves.stickyheadergrid

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps GridLayoutManager with its own span lookup: once a StickyHeaderGridAdapter is attached,
 * headers span the whole row and items take the section lookup's span, or 1 without one.
 */
class StickyHeaderGridLayoutManager(spanCount: Int) : GridLayoutManager(null, spanCount) {
    abstract class SpanSizeLookup {
        abstract fun getSpanSize(section: Int, position: Int): Int
    }

    private var adapter: StickyHeaderGridAdapter? = null
    private var sectionLookup: SpanSizeLookup? = null

    init {
        super.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter = adapter ?: return 1
                val section = adapter.getAdapterPositionSection(position)
                val offset = adapter.getItemSectionOffset(section, position)
                return if (offset < 0) this@StickyHeaderGridLayoutManager.spanCount else sectionLookup?.getSpanSize(section, offset) ?: 1
            }
        })
    }

    fun setSpanSizeLookup(lookup: SpanSizeLookup) {
        sectionLookup = lookup
    }

    override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) {
        super.onAdapterChanged(oldAdapter, newAdapter)
        adapter = newAdapter as? StickyHeaderGridAdapter
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        adapter = view.adapter as? StickyHeaderGridAdapter
    }
}
