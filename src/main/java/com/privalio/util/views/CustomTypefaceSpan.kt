/*
 * A typeface span that puts a given typeface on the paint for both measuring and drawing, so
 * measured width and drawn text agree. Bold or italic from the previous typeface that the new one
 * lacks is imitated with fake bold and skew.
 */
package com.privalio.util.views

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String?, private val typeface: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyTypefaceStyle(ds, typeface)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypefaceStyle(paint, typeface)
    }

    companion object {
        private fun applyTypefaceStyle(paint: Paint, tf: Typeface) {
            // A paint with no typeface counts as style 0, so nothing is faked.
            val oldStyle: Int = paint.typeface?.style ?: 0
            // Keeps the old style bits the new typeface lacks, e.g. old BOLD_ITALIC (3) and new
            // BOLD (1) give 3 and not 1 = 2, so only italic is faked.
            val fakeStyle: Int = oldStyle and tf.style.inv()

            if (fakeStyle and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }

            if (fakeStyle and Typeface.ITALIC != 0) {
                // A negative horizontal skew slants the glyphs to the right to imitate italic.
                paint.textSkewX = -0.25f
            }

            paint.typeface = tf
        }
    }
}
