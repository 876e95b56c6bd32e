package app.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import androidx.core.text.HtmlCompat

/**
 * Styles the screens' texts. The texts may carry simple HTML (<b>, <a href>), which is parsed.
 * Also reached as TextStyler.
 */
object TextHelper {

    fun fromHtml(text: String): Spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** The whole text in [color]. */
    fun colorize(text: String, color: Int): CharSequence =
        SpannableString(fromHtml(text)).apply { setSpan(ForegroundColorSpan(color), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }

    fun colorize(context: Context, text: String, color: Int): CharSequence = colorize(text, color)

    /**
     * The text with its links clickable (the view needs LinkMovementMethod): the <a href> links of
     * the HTML, or, when it has none, the web addresses and e-mail addresses found in it.
     */
    fun linkify(context: Context, text: String): CharSequence {
        val spannable = SpannableString(fromHtml(text))
        if (spannable.getSpans(0, spannable.length, URLSpan::class.java).isEmpty()) {
            Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        }
        return spannable
    }

    fun withLinks(context: Context, text: String): CharSequence = linkify(context, text)
}

typealias TextStyler = TextHelper
