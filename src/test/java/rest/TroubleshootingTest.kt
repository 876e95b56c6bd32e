package rest

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.store.AppStore
import app.troubleshooting.TroubleshootingFragment
import app.troubleshooting3.toItemModel
import com.privalio.ctkit.sdk.data.CTBikeHealthModel
import com.privalio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TroubleshootingTest : RestTest() {

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun FragmentActivity.card(tag: String) =
        supportFragmentManager.fragments.single { it.view?.findViewById<View>(R.id.troubleshooting_start) != null }
            .childFragmentManager.findFragmentByTag(tag)!!.requireView()

    private fun FragmentActivity.cardStatus(tag: String) = card(tag).findViewById<TextView>(R.id.status_button)

    /**
     * The settings' troubleshooting screen. The sample bike's digital lock is on, so starting
     * asks first; checking anyway runs the phone, system and bike checks one after the other, and
     * the bike's stale location is reported as a problem.
     */
    @Test
    fun lockedBikeAsksThenTheChecksRun() {
        signIn()
        val activity = open(TroubleshootingFragment.newInstance(), "com.privalio.TroubleshootingFragment")

        activity.findViewById<View>(R.id.troubleshooting_start).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.troubleshooting_locked), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        idleUntil("checks") { activity.text(R.id.troubleshooting_message) == activity.getString(R.string.troubleshooting_alert_errors) }
        assertEquals("OK", activity.cardStatus("Device").text)
        assertEquals("OK", activity.cardStatus("System").text)
        assertEquals("Problems found", activity.cardStatus("Bike").text)
    }

    /**
     * Without internet the phone check fails and the later checks pause; its help pages say so, a
     * paused card offers the diagnosis, and that runs the checks again once the phone is online.
     */
    @Test
    fun noInternetPausesTheChecksUntilTheDiagnosisRunsThemAgain() {
        backend.store.table("bike_states").forEach { it.addProperty("ecu_locked", false) }
        signIn()
        idleUntil("unlocked bike") { AppStore.instance.state.bikeStateModel.model()?.isDigitalLockLocked == false }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
        val activity = open(TroubleshootingFragment.newInstance(), "com.privalio.TroubleshootingFragment")

        activity.findViewById<View>(R.id.troubleshooting_start).performClick()
        idleUntil("checks") { activity.text(R.id.troubleshooting_message) == activity.getString(R.string.troubleshooting_alert_errors) }
        assertEquals(listOf("Problems found", "Paused", "Paused"), listOf("Device", "System", "Bike").map { activity.cardStatus(it).text })

        activity.card("Device").findViewById<View>(R.id.card_header).performClick()
        activity.card("Device").findViewById<View>(R.id.help_pages_button).performClick()
        idleUntil("help pages") { activity.findViewById<TextView?>(R.id.issues_back) != null }
        val pages = activity.findViewById<ViewGroup>(R.id.issues_pages)
        assertEquals("No internet connection", (pages.getChildAt(1) as TextView).text)
        activity.supportFragmentManager.popBackStackImmediate()

        activity.card("System").findViewById<View>(R.id.card_header).performClick()
        idleUntil("diagnosis") { activity.findViewById<View?>(R.id.diagnosis_action) != null }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        activity.findViewById<View>(R.id.diagnosis_action).performClick()
        idleUntil("checks again") { activity.cardStatus("Bike").text == "Problems found" }
        assertEquals(listOf("OK", "OK"), listOf("Device", "System").map { activity.cardStatus(it).text })
    }

    /** A health key the app has no title for (one a newer backend adds) shows under its own name. */
    @Test
    fun anUnknownHealthKeyShowsUnderItsOwnName() {
        val item = toItemModel(app, CTBikeHealthModel(key = "motor_temperature", value = "41", valueType = "text", status = true))
        assertEquals("motor_temperature", item.itemTitle)
    }
}
