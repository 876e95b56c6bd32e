package hint

import android.content.Context
import androidx.cardview.widget.CardView

/** Points at a card: it rises a little above the others, and settles again. */
class CardHintAnimator {
    fun animateIn(context: Context, card: CardView) {
        card.animate().translationZ(LIFT_DP * context.resources.displayMetrics.density).scaleX(SCALE).scaleY(SCALE).setDuration(DURATION).start()
    }

    fun animateOut(context: Context, card: CardView) {
        card.animate().translationZ(0f).scaleX(1f).scaleY(1f).setDuration(DURATION).start()
    }

    private companion object {
        const val LIFT_DP = 8f
        const val SCALE = 1.03f
        const val DURATION = 300L
    }
}
