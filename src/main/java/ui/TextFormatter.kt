package ui

import android.content.Context
import androidx.core.text.HtmlCompat

/** Texts with simple markup (bold, line breaks) as the screens show them. */
object TextFormatter {
    fun format(context: Context, text: String): CharSequence =
        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
