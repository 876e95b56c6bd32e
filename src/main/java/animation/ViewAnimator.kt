package animation

import android.view.View

/** Shows and hides a card's parts with a short fade. */
class ViewAnimator {

    fun expand(view: View) {
        view.animate().cancel()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(DURATION).start()
    }

    fun collapse(view: View) {
        view.animate().cancel()
        view.visibility = View.GONE
    }

    private companion object {
        const val DURATION = 200L
    }
}
