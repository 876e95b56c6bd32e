package theft

import analytics.Analytics
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.privalio.fcm.FirebaseMessageService
import events.ErlUnlockSuccessEvent
import messaging.EventDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import preferences.PreferencesProvider
import start.Device
import java.time.Duration

/** J27: the device token is registered at start-up; pushes become notifications or events. */
class PushTest : sdk.BackendTest() {

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private fun idle() = repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }

    private fun await(test: () -> Boolean) {
        repeat(400) { if (test()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
    }

    private fun shown(id: Int): Notification? = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    @Test
    fun tokenIsRegisteredAndPushesAreShownOrPosted() {
        Robolectric.setupService(FirebaseMessageService::class.java).onNewToken("new")
        idle()
        val token = PreferencesProvider.getPreferences(app).getString("fcmtoken", null)!!
        // Start-up failures go to analytics, not to Crashlytics, whose component is not in this build.
        Analytics.enabled = true
        val device = Device(app)
        device.launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        listOf("tap login_button", "type email_input anna@example.com", "type password_input anna-pass", "tap submit_button").forEach { device.command(it) }
        await { backend.store.table("devices").isNotEmpty() }
        assertEquals(listOf(token), backend.store.table("devices").map { it.get("token").asString })
        // Start-up marks the user found (LoaderFragment); pushes are only handled then.
        PreferencesProvider.getPreferences(app).edit().putBoolean("user_found", true).commit()

        device.push("body_loc_key=push_topic_friendsaccepted body_loc_args=[\"Ben\"] id=7 bike_id=1")
        idle()
        assertEquals("Ben accepted your invite", shown(7)!!.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(1, PreferencesProvider.getPreferences(app).getInt("selected_bike_id", 0))

        val events = EventDispatcher.getDefault().events().test()
        device.push("body_loc_key=silent body_loc_args=[] id=8 event=erl_unlock_success")
        idle()
        assertTrue(events.values().single() is ErlUnlockSuccessEvent)
        assertNull(shown(8))
    }

    @Test
    fun pushesWaitForAUserAndNeedTheirArguments() {
        val device = Device(app)
        device.push("message=Hello id=3")
        PreferencesProvider.getPreferences(app).edit().putBoolean("user_found", true).commit()
        device.push("body_loc_key=push_topic_fall id=4")
        device.push("message=Hello id=5")
        idle()
        assertNull(shown(3))
        assertNull(shown(4))
        assertEquals("Hello", shown(5)!!.extras.getString(Notification.EXTRA_TEXT))
    }
}
