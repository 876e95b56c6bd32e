package app.util

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.subscription.AppHelper
import com.privalio.R

/**
 * Shows and hides the screens' contact cards, action sheets and overlays with short slide and
 * fade animations, and puts fragments into a container. Screens make one where they need it
 * (`ContactDialog()`); it keeps no state, so a new one may finish what another started.
 *
 * Cards slide in from below their own height and slide out again, ending GONE; a [View] that is
 * null (a binding already gone) is left alone.
 */
class ContactDialog {

    /** Slides the card up into its place. */
    fun show(context: Context?, view: View?) = slideIn(view)

    /** Slides the card down out of sight, then removes it from the layout. */
    fun hide(context: Context?, view: View?) = slideOut(view)

    fun dismiss(context: Context?, view: View?) = slideOut(view)

    fun showSheet(context: Context?, view: View?) = slideIn(view)

    fun hideSheet(context: Context?, view: View?) = slideOut(view)

    /** Brings a card whose content changed back to its resting place at the bottom. */
    fun showAnchored(context: Context?, view: View?) = slideIn(view)

    /** Plays the card's leaving animation (after its action was taken). */
    fun play(context: Context?, view: View?) = slideOut(view)

    /** Puts the card back in place for new content. */
    fun reset(context: Context?, view: View?) = slideIn(view)

    /** Fades a view in over [duration] ms. */
    fun show(view: View?, duration: Long) {
        view ?: return
        view.animate().cancel()
        if (view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        view.animate().alpha(1f).setDuration(duration).start()
    }

    /** Fades a view out over [duration] ms; it keeps its space in the layout. */
    fun hide(view: View?, duration: Long) {
        view ?: return
        view.animate().cancel()
        view.animate().alpha(0f).setDuration(duration).withEndAction { view.visibility = View.INVISIBLE }.start()
    }

    /** Points at the contact button (the ride belongs to someone else, or to the owner only). */
    fun showOwnerContact(context: Context?, view: View?) = pulse(view)

    fun showUnownedContact(context: Context?, view: View?) = pulse(view)

    /** Lifts the card a little above the others until [endHighlight]. */
    fun startHighlight(context: Context?, view: View?) {
        view ?: return
        val lift = HIGHLIGHT_LIFT_DP * view.resources.displayMetrics.density
        view.animate().scaleX(HIGHLIGHT_SCALE).scaleY(HIGHLIGHT_SCALE).translationZ(lift).setDuration(DURATION).start()
    }

    fun endHighlight(context: Context?, view: View?) {
        view ?: return
        view.animate().scaleX(1f).scaleY(1f).translationZ(0f).setDuration(DURATION).start()
    }

    /**
     * Opens the full contact page (the support page, where the user can write to support) and
     * takes the inline card away.
     */
    fun showDialog(context: Context?, view: View?) {
        slideOut(view)
        (context as? FragmentActivity)?.let { AppHelper.openSupportWebView(it, R.id.nav_host_fragment) }
    }

    /** Replaces the container's content with [fragment], on the back stack under [tag] if asked. */
    fun replaceFragment(manager: FragmentManager, containerId: Int, fragment: Fragment, tag: String, addToBackStack: Boolean) =
        FragmentNavigator().replaceFragment(manager, containerId, fragment, tag, addToBackStack)

    fun showFragment(manager: FragmentManager, containerId: Int, fragment: Fragment, tag: String, addToBackStack: Boolean) =
        FragmentNavigator().replaceFragment(manager, containerId, fragment, tag, addToBackStack)

    /**
     * Shows [fragment] in a container of the activity's screen (a card over the map), on the back
     * stack under [tag]: Back closes the card, and the location history pops its cards by that name.
     */
    fun showIn(activity: FragmentActivity, containerId: Int, fragment: Fragment, tag: String) =
        FragmentNavigator().replaceFragment(activity.supportFragmentManager, containerId, fragment, tag, true)

    private fun slideIn(view: View?) {
        view ?: return
        view.animate().cancel()
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            view.translationY = slideDistance(view)
        }
        view.animate().translationY(0f).alpha(1f).setDuration(DURATION).start()
    }

    private fun slideOut(view: View?) {
        view ?: return
        view.animate().cancel()
        view.animate().translationY(slideDistance(view)).setDuration(DURATION)
            .withEndAction { view.visibility = View.GONE; view.translationY = 0f }.start()
    }

    private fun pulse(view: View?) {
        view ?: return
        view.visibility = View.VISIBLE
        view.animate().scaleX(PULSE_SCALE).scaleY(PULSE_SCALE).setDuration(DURATION / 2)
            .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION / 2).start() }.start()
    }

    /** The card's height, or the screen's when it has not been laid out yet. */
    private fun slideDistance(view: View): Float =
        (if (view.height > 0) view.height else view.resources.displayMetrics.heightPixels).toFloat()

    private companion object {
        const val DURATION = 250L
        const val HIGHLIGHT_SCALE = 1.03f
        const val HIGHLIGHT_LIFT_DP = 8f
        const val PULSE_SCALE = 1.2f
    }
}
