/*
 * Drives the app end to end under Robolectric. A backend is started from a sample JSON file and
 * the API provider and store are prepared. A Device then takes text commands such as tap, type,
 * wait and back, and prints the screen. The one test walks a rider through sign-in, Bluetooth, a
 * wrong activation code, a wrong IMEI, the right one, a photo and saving, checking the printed
 * screen after each step and finally the rows the backend stored. Teardown closes every open
 * activity before it stops the backend.
 */
package register

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import api.ApiProvider
import app.action.ActivityContextAction
import app.store.AppStore
import backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.Camera
import start.Device
import java.io.File
import java.time.Duration

/** A rider without a bike registers one from the app's start (start.Device) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [Camera.ShadowProviderAccess::class, Camera.ShadowProvider::class, Camera.ShadowImageCapture::class],
    instrumentedPackages = ["androidx.camera.core", "androidx.camera.lifecycle"])
class RegistrationTest {
    private lateinit var backend: Backend
    private lateinit var device: Device

    @Before
    fun startApp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        backend = Backend.start(File("stubs/backend-sample.json"))
        ApiProvider.init(app)
        AppStore.instance.dispatch(ActivityContextAction(Robolectric.buildActivity(Activity::class.java).get(), app))
        // Runs the main looper's due and delayed tasks across ten minutes of its clock, so work
        // posted during the setup above has run before the device is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        device = Device(app)
    }

    @After
    fun stop() {
        // Finishing an activity can bring back the one below it, so the loop finishes and idles
        // until no current activity is left.
        while (device.current() != null) {
            device.current()!!.finish()
            device.idle()
        }
        backend.stop()
    }

    /**
     * Command outputs are joined with no separator and the screen dump is appended; the whole
     * string serves both for the contains checks and as the assertion message.
     */
    private fun run(vararg commands: String) = commands.joinToString("") { device.command(it) } + device.screen()

    @Test
    fun registersBikeWithPhoto() {
        // Eva has no bike of his own or shared.
        device.location("52.09", "5.12")
        device.launch()
        val start = run("tap login_button", "type email_input eva@example.com", "type password_input eva-pass", "tap submit_button", "wait 3")
        assertTrue(start, start.contains("Connect your bike"))
        val found = run("tap primary_button", "tap Switch on", "wait 6")
        assertTrue(found, found.contains("Bluetooth switched on") && found.contains("Bike found"))

        // A code that no bike has is shown as not known; the rider goes on without Bluetooth and types the right one.
        val wrong = run("tap Next", "tap progress_button", "type scanner_input ACT-0000", "tap scanner_done")
        assertTrue(wrong, wrong.contains("This activation code is not known.") && wrong.contains("\"ACT-0000\""))
        // Back leaves the error; the rider reaches the scanner again and enters the known code,
        // then an IMEI that does not belong to this bike.
        val wrongImei = run("back", "tap bar_button", "tap progress_button", "type scanner_input ACT-4711", "tap scanner_done",
            "tap imei_scan_button", "type scanner_input 490154203237518", "tap scanner_done")
        // The error quotes 49015, the first five digits of the typed IMEI.
        assertTrue(wrongImei, wrongImei.contains("This IMEI does not belong to this bike.") && wrongImei.contains("\"49015\""))
        // Left with back, the scanner opens again.
        val again = run("back", "tap imei_scan_button", "back", "tap imei_scan_button")
        assertTrue(again, again.contains("scanner_input"))
        val registered = run("type scanner_input 356938035643833", "tap scanner_done")
        assertTrue(registered, registered.contains("started BikeCustomiseActivity"))

        val profile = run("tap take_picture_button", "tap shutter_button", "tap capture_button")
        assertTrue(profile, profile.contains("tv_bike_frame_number MaterialTextView \"FR-4711\"") && profile.contains("\"356938035643833\""))
        val saved = run("tap save_bike_button", "wait 1")
        assertTrue(saved, saved.contains("started DashboardActivity") && saved.contains("bike_name MaterialTextView \"City Connect\""))

        // The newest bikes row is the one just registered and must carry user id 3; an empty
        // unregistered_bikes table shows the registration used up its entry.
        val bike = backend.store.table("bikes").last()
        assertEquals(3, bike.get("user_id").asInt)
        assertEquals("356938035643833", bike.get("imei").asString)
        assertTrue(bike.toString(), bike.get("bike_image_url").asString.contains("/files/"))
        assertTrue(backend.store.table("unregistered_bikes").isEmpty())
    }
}
