/*
 * Draws the text into an offscreen bitmap whose canvas ignores the float clipRect overload, then
 * copies that bitmap onto the view's canvas at 0,0. onSizeChanged keeps the bitmap at the view's
 * size, and when no bitmap exists onDraw draws straight to the given canvas.
 */
package com.privalio.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.util.AttributeSet

class TextViewNoClipping(context: Context, att: AttributeSet?) : androidx.appcompat.widget.AppCompatTextView(context, att) {

    private class BitmapCanvas(val bitmap: Bitmap) : Canvas(bitmap) {

        // Ignore clip requests so the text can be drawn outside its bounds
        override fun clipRect(left: Float, top: Float, right: Float, bottom: Float): Boolean {
            return true
        }
    }

    private var bitmapCanvas: BitmapCanvas? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w != oldw || h != oldh) {
            // A zero width or height keeps the current bitmap.
            if (w > 0 && h > 0) {
                val bitmap = bitmapCanvas?.bitmap
                bitmap?.recycle()
                try {
                    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)?.let {
                        bitmapCanvas = BitmapCanvas(it)
                    }
                } catch (throwable: Throwable) {
                    bitmapCanvas?.bitmap?.recycle()
                    bitmapCanvas = null
                }
            }
        }
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onDraw(canvas: Canvas) {
        bitmapCanvas?.let {
            // Clearing to transparent first removes the previous frame from the reused bitmap.
            it.drawColor(0, PorterDuff.Mode.CLEAR)
            super.onDraw(it)
            canvas.drawBitmap(it.bitmap, 0f, 0f, null)
        } ?: super.onDraw(canvas)
    }
}
