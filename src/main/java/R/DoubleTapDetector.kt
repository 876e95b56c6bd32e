package R

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * Detector for double tap, records the position of the last double tap.
 *
 * @param context The context, needed for [GestureDetector] and [ViewConfiguration].
 * @param slop Slop of a double tap, default twice the scaled touch slop.
 * @param offset Offset for the double tap, default it 0.
 * @property listener The [DoubleTapListener] of this detector.
 */
class DoubleTapDetector
@SuppressLint("ExecutorRegistration")
constructor(
    private val context: Context,
    private val slop: Int = ViewConfiguration
        .get(context)
        .scaledTouchSlop * 2,
    private val offset: Int = 0,
    private val listener: DoubleTapListener
) {

    private var touchX = 0f
    private var touchY = 0f
    private var tapState = 0
    private var enabled = true
    private var ready = true

    private var detector = GestureDetector(
        context,
        object : GestureDetector.SimpleOnGestureListener() {

            // Fires on the second tap of a double tap. It stores that event's coordinates and sets
            // tapState to 1 to mark a double tap that has not yet been handled.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                touchX = e.x
                touchY = e.y
                tapState = 1
                // Returning true marks the double tap as consumed.
                return true
            }
        }
    )

    // Keeps the default slop of twice the scaled touch slop, so a scaled touch slop of 8 px gives
    // a slop of 16 px.
    @SuppressLint("ExecutorRegistration")
    constructor(
        context: Context,
        listener: DoubleTapListener
    ) : this(context, offset = 0, listener = listener)

    interface DoubleTapListener

    companion object
}
