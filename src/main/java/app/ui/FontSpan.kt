/*
 * Changes the text color and font family of a span while keeping the existing bold or italic
 * style. It applies to both measuring and drawing so the layout matches the drawn text.
 */
package app.ui

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

open class FontSpan(private val typeface: Typeface?, private val color: Int) : MetricAffectingSpan() {


    private fun applyStyle(paint: TextPaint) {
        paint.color = color
        val oldStyle: Int
        val old = paint.typeface
        // Without an existing typeface the style is 0, plain text. A null typeface field makes
        // Typeface.create fall back to the default family.
        if (old == null) {
            oldStyle = 0
        } else {
            oldStyle = old.style
        }

        paint.typeface = Typeface.create(typeface, oldStyle)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        applyStyle(textPaint)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        applyStyle(textPaint)
    }
}
