package rest

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.bike.assistance.AssistanceFragment
import com.privalio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AssistanceTest : RestTest() {

    /** The bike's frame number (the phone's geocoder knows no address here); the call button dials the alarm number. */
    @Test
    fun addressFrameNumberAndCall() {
        signIn()
        val activity = open(AssistanceFragment.newInstance(), AssistanceFragment.screenName)
        idleUntil("frame number") { activity.findViewById<TextView>(R.id.frame_number_text).text.toString() == "FR-1001" }

        activity.findViewById<View>(R.id.assistance_call).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + activity.getString(R.string.alarm_number), dial.dataString)
    }
}
