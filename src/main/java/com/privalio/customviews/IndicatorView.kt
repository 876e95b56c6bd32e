package com.privalio.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/** A row of page dots; the icon of each page comes from an IconProvider, the current one is opaque. */
class IndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface IconProvider {
        fun getIndicatorIcon(position: Int): Int
    }

    fun setShowIndicator(show: Boolean) {
        visibility = if (show) VISIBLE else GONE
    }

    fun setPages(count: Int, selected: Int, provider: IconProvider) {
        removeAllViews()
        for (page in 0 until count) {
            addView(ImageView(context).apply {
                setImageResource(provider.getIndicatorIcon(page))
                alpha = if (page == selected) 1f else 0.3f
                setPadding(6, 0, 6, 0)
            })
        }
    }
}
