/*
 * Styles a span of text as a link in turquoise with the condensed semi-bold font and no underline;
 * tapping it opens LinkedScreen through LevelUtil in the given activity.
 */
package app.theft.ui

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import app.level.LevelUtil
import app.screen.LinkedScreen
import com.privalio.R

class ActivityLinkSpan(private val activity: FragmentActivity) : ClickableSpan() {

    override fun onClick(widget: View) {
        LevelUtil.openLevel(activity, LinkedScreen.newInstance(), LinkedScreen.tag())
    }

    /**
     * Color and font are read from the activity each time the span is drawn.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        ds.color = ContextCompat.getColor(activity, R.color.turquoise)
        ds.typeface = ResourcesCompat.getFont(activity, R.font.askr_condensed_semi_bold)
    }
}
