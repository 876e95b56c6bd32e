package base

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Base of the app's activities: tells the activity when the soft keyboard shows or hides (once
 * attachLayoutListener has run) and finds the screen on top.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var keyboardShown = false

    /** The keyboard came up and covers [height] pixels. */
    open fun onKeyboardShown(height: Int) {
    }

    open fun onKeyboardHidden() {
    }

    /** Watches the window's visible area: a large part covered at the bottom is the keyboard. */
    fun attachLayoutListener() {
        if (layoutListener != null) return
        val root: View = window.decorView
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val covered = root.rootView.height - visible.bottom
            val shown = covered > root.rootView.height * 0.15
            if (shown != keyboardShown) {
                keyboardShown = shown
                if (shown) onKeyboardShown(covered) else onKeyboardHidden()
            }
        }
        layoutListener = listener
        root.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * Takes the keyboard state once from the current layout, so a screen that starts with the
     * keyboard up is told so.
     */
    fun subscribeTakeOne() {
        val root = window.decorView
        root.post { layoutListener?.onGlobalLayout() }
    }

    /** The common set-up of an activity. */
    fun setupActivity() {
        attachLayoutListener()
        subscribeTakeOne()
    }

    /** The top visible screen of the activity. */
    fun findVisibleFragment(): Fragment? =
        supportFragmentManager.fragments.lastOrNull { it.isVisible }

    override fun onDestroy() {
        layoutListener?.let { window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        layoutListener = null
        super.onDestroy()
    }
}
