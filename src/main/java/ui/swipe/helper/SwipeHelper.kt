package ui.swipe.helper

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.privalio.R
import ui.swipe.SwipeAdapterContract

/**
 * Lets a row be swiped sideways: it follows the finger, and a swipe over a third of its width
 * dismisses it (through the row's dismiss button); a shorter one springs back.
 */
class SwipeHelper(private val adapter: SwipeAdapterContract) {

    private val views = HashMap<View, Int>()

    @SuppressLint("ClickableViewAccessibility")
    fun attach(view: View, position: Int) {
        views[view] = position
        var startX = 0f
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> { startX = event.rawX; false }
                MotionEvent.ACTION_MOVE -> { v.translationX = event.rawX - startX; false }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val swiped = Math.abs(v.translationX) > v.width / 3f
                    v.translationX = 0f
                    if (swiped) v.findViewById<View>(R.id.dismiss_button)?.performClick()
                    swiped
                }
                else -> false
            }
        }
    }

    fun detach() {
        views.keys.forEach { it.setOnTouchListener(null) }
        views.clear()
    }
}
