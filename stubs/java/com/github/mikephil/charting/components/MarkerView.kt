// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by Maven Central: a marker view inflating its layout.
package com.github.mikephil.charting.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**
 * Lays itself out unconstrained on creation and on each refreshContent, which ignores its
 * arguments; getOffset is always zero.
 */
open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {
    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        measureAndLayout()
    }

    open fun refreshContent(e: Entry?, highlight: Highlight?) = measureAndLayout()

    open fun getOffset() = MPPointF(0f, 0f)

    private fun measureAndLayout() {
        val spec = MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        measure(spec, spec)
        layout(0, 0, measuredWidth, measuredHeight)
    }
}
