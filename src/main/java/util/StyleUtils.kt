/*
 * Helpers that colour marked parts of a text and the layers of a Lottie animation.
 */
package util

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

object StyleUtils {
    /** The text with its parts between asterisks (*like this*) in [color], the asterisks dropped. */
    fun colorize(text: String, color: Int): CharSequence {
        val plain = StringBuilder()
        val marks = ArrayList<IntRange>()
        var start = -1
        for (c in text) {
            if (c == '*') {
                // Asterisks toggle a mark. "a *bc* d" gives the plain text "a bc d" and the range
                // 2 until 4. An unclosed asterisk is dropped, and nothing after it is coloured.
                if (start < 0) start = plain.length else { marks.add(start until plain.length); start = -1 }
            } else plain.append(c)
        }
        return SpannableString(plain).apply {
            // IntRange.last is inclusive, while setSpan's end is exclusive, so the range 2..3
            // becomes a span from 2 to 4.
            marks.forEach { setSpan(ForegroundColorSpan(color), it.first, it.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        }
    }

    /** Colours the animation's layers under [keyPath]. */
    fun setLottieColor(view: LottieAnimationView, keyPath: KeyPath, color: Int) {
        // SRC_ATOP keeps each layer's alpha and replaces its colour with color.
        view.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, LottieValueCallback(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)))
    }
}
