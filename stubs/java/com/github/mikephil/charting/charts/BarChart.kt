// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by Maven Central: plain
// grouped bars scaled to the largest value; a tap highlights the nearest bar and shows the marker.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

/**
 * Draws each set's bars side by side in one slot per x, from 0 to the largest x, scaled to the
 * largest positive y, and draws nothing without one; a tap picks a slot and highlights set 0's
 * entry there, with the marker at the slot's centre, shifted by getOffset().
 */
class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var data: BarData? = null
        set(value) {
            field = value
            highlighted = null
        }
    var marker: MarkerView? = null
    private var highlighted: Entry? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        isClickable = true
    }

    /** Highlights the entry at [x] of the set [dataSetIndex] and shows the marker for it. */
    fun highlightValue(x: Float, dataSetIndex: Int) {
        val entry = data?.dataSets?.getOrNull(dataSetIndex)?.entries?.firstOrNull { it.x == x }
        highlighted = entry
        entry?.let { marker?.refreshContent(it, Highlight(it.x, it.y)) }
        invalidate()
    }

    private fun slots() = (data?.dataSets?.flatMap { set -> set.entries.map { it.x } }?.maxOrNull() ?: -1f) + 1

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && width > 0) {
            highlightValue((event.x / width * slots()).toInt().toFloat(), 0)
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        // a click without a position (keyboard, accessibility) picks the middle bar
        if (highlighted == null) highlightValue((slots() / 2).toInt().toFloat(), 0)
        return super.performClick()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val sets = data?.dataSets ?: return
        val max = sets.flatMap { set -> set.entries.map { it.y } }.maxOrNull()?.takeIf { it > 0 } ?: return
        val slot = width / slots()
        val barWidth = slot / sets.size * 0.8f
        sets.forEachIndexed { index, set ->
            paint.color = set.color
            for (entry in set.entries) {
                val left = entry.x * slot + index * barWidth + slot * 0.1f
                canvas.drawRect(left, height - entry.y / max * height, left + barWidth, height.toFloat(), paint)
            }
        }
        val entry = highlighted ?: return
        val marker = marker ?: return
        val offset = marker.getOffset()
        canvas.save()
        canvas.translate((entry.x + 0.5f) * slot + offset.x, height - entry.y / max * height + offset.y)
        marker.draw(canvas)
        canvas.restore()
    }
}
