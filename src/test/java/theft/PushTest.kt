/*
 * Signs in through the launched app by text commands, then delivers push payloads written as
 * space-separated key=value pairs. It checks the results in the shadow NotificationManager, the
 * shared preferences and the EventDispatcher stream. Pushes are handled only while the user_found
 * preference is true.
 */
package theft

import account.AccountTest
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.FirebaseMessaging
import events.ErlUnlockSuccessEvent
import messaging.EventDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import preferences.PreferencesProvider

/** The device token is registered at sign-in; pushes become notifications or events. */
class PushTest : AccountTest() {

    private val prefs get() = PreferencesProvider.getPreferences(app)

    /**
     * Returns the notification posted under id, or null if none was.
     */
    private fun shown(id: Int): Notification? = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    private fun text(id: Int) = shown(id)?.extras?.getString(Notification.EXTRA_TEXT)

    @Test
    fun tokenIsRegisteredAndPushesAreShownOrPosted() {
        device.launch()
        run("tap login_button", "type email_input anna@example.com", "type password_input anna-pass", "tap submit_button")
        // Waits until the sign-in has stored at least one device row.
        await("token") { backend.store.table("devices").isNotEmpty() }
        // The token that Firebase handed the app's messaging service at the app's start.
        assertEquals(listOf(FirebaseMessaging.getInstance().token.result), backend.store.table("devices").map { it.get("token").asString }.distinct())

        // Start-up marks the signed-in rider found (LoaderFragment); pushes are only handled then.
        run("push body_loc_key=push_topic_friendsaccepted body_loc_args=[\"Ben\"] id=7 bike_id=2")
        // The argument list fills the localized topic text.
        assertEquals("Ben accepted your invite", text(7))
        assertEquals("E-Bike", shown(7)?.extras?.getString(Notification.EXTRA_TITLE))
        // The push's bike_id is stored as the selected bike.
        assertEquals(2, prefs.getInt("selected_bike_id", 0))
        // A later notification leaves the earlier one opening its own screen.
        run("push message=Hello id=9")
        assertEquals("friends_view", shadowOf(shown(7)!!.contentIntent).savedIntent.getStringExtra("move_to_action"))

        // Subscribes before the push, so the event it posts is caught.
        val events = EventDispatcher.getDefault().events().test()
        run("push body_loc_key=silent body_loc_args=[] id=8 event=erl_unlock_success")
        // A silent push carrying an event posts exactly one event of that type.
        assertTrue(events.values().single() is ErlUnlockSuccessEvent)
        // It also shows no notification for its id.
        assertNull(shown(8))
    }

    @Test
    fun pushesWaitForAUserAndNeedTheirArguments() {
        // commit writes synchronously, so the flag is set before the push arrives.
        prefs.edit().putBoolean("user_found", false).commit()
        device.push("message=Hello id=3")
        prefs.edit().putBoolean("user_found", true).commit()
        // A topic key with no arguments is not shown.
        device.push("body_loc_key=push_topic_fall id=4")
        device.push("message=Hello id=5")
        // Runs the queued handling before anything is checked.
        device.idle()
        // The push sent while no user was found is dropped, not held back until the flag turns
        // true.
        assertNull(shown(3))
        assertNull(shown(4))
        assertEquals("Hello", text(5))
    }
}
