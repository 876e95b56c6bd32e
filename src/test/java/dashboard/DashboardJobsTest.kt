package dashboard

import app.store.AppStore
import backend.bool
import backend.int
import backend.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The dashboard and bikes (and bike registration from the settings grid) from the start: Anna signs in and works with her two bikes (the second reported stolen). */
class DashboardJobsTest : DashboardTest() {

    /** The dashboard opens on the location tab; the activity tab lists the activities, one is dismissed. */
    @Test
    fun dashboardAndActivityCenter() {
        assertTrue(signIn().contains("location_card"))
        val feed = run("tap nav_activity")
        assertTrue(feed.contains("Blue commuter left Home") && feed.contains("Weekend bike: reported stolen"))
        run("tap dismiss_button", "wait 1")
        assertEquals(1, backend.store.table("activities").size)
    }

    /** The settings grid switches to the second bike; that bike is reported stolen, so it cannot be removed. */
    @Test
    fun switchBikeAndSettingsGates() {
        signIn()
        run("tap nav_settings", "tap Switch bike", "wait 1")
        run("tap Weekend bike", "wait 2")
        assertEquals(2, AppStore.instance.state.bikeState.bike?.id)
        assertTrue(run("tap Remove bike", "wait 1").contains("This bike is reported stolen"))
    }

    /** The settings grid adds a bike; Bluetooth is off, so its switch-on screen opens over the dashboard; the photo is skipped. */
    @Test
    fun addBikeFromSettings() {
        signIn()
        val switchOn = run("tap nav_settings", "tap Add a bike", "tap primary_button")
        assertTrue(switchOn, switchOn.contains("second_dimming_container FrameLayout\n    register_toolbar") && switchOn.contains("\"Switch on Bluetooth\""))
        val registered = run("tap Switch on", "wait 6", "tap Next", "tap progress_button", "type scanner_input ACT-4711", "tap scanner_done",
            "tap imei_scan_button", "type scanner_input 356938035643833", "tap scanner_done")
        assertTrue(registered, registered.contains("started BikeCustomiseActivity"))
        val bikes = run("tap skip_picture_button", "tap save_bike_button", "wait 1", "tap nav_settings", "tap Switch bike", "wait 1")
        assertTrue(bikes, listOf("Blue commuter", "Weekend bike", "City Connect").all { bikes.contains("RadioButton \"$it\"") })
    }

    /** The devices tab shows the lock state and, as it opens, the battery's latest reading; the digital lock unlocks the bike at the backend. */
    @Test
    fun digitalLock() {
        signIn()
        val devices = run("tap nav_devices")
        assertTrue(devices, devices.contains("\"Locked\"") && devices.contains("\"Battery: 90%\"") && devices.contains("\"Voltage: 40.6 V\""))
        // A screen opened within the app's throttle interval of the previous one is dropped: tap again.
        await("digital lock") { it.contains("lock_toggle") || device.command("tap digital_lock_button").let { false } }
        run("tap lock_toggle", "wait 2")
        assertFalse(backend.store.where("bike_states") { it.int("bike_id") == 1 }.first().bool("ecu_locked"))
    }

    /** The devices tab's edit screen refuses an empty name and saves a new one at the backend; the photo goes to the camera app. */
    @Test
    fun editBike() {
        signIn()
        run("tap nav_devices", "tap edit_bike_button")
        assertTrue(run("type bike_name_input").contains("save_button MaterialButton \"Save\" (disabled)"))
        run("type bike_name_input Red commuter", "tap save_button")
        await("saved") { row("bikes", 1).str("name") == "Red commuter" && it.contains("bike_name MaterialTextView \"Red commuter\"") }
        val camera = run("tap bike_photo", "tap photo_camera")
        assertTrue(camera, camera.contains("intent for another app: android.media.action.IMAGE_CAPTURE output=content://com.privalio.provider/"))
    }

    /** The settings' remove screen shows the first bike's subscription end dates; once confirmed, the bike is gone at the backend and the app starts again on the other bike. */
    @Test
    fun removeBike() {
        signIn()
        val remove = run("tap nav_settings", "tap Remove bike", "wait 1")
        assertTrue(remove, remove.contains("connectivity_info_text MaterialTextView \"Expires in") && remove.contains("(12 Jan 2027)\""))
        run("tap confirm_row", "tap delete_bike_button")
        // The app starts again on her other bike, which is reported stolen: its theft case.
        await("removed") { it.contains("theft_case_layout") }
        assertNull(backend.store.find("bikes", 1))
        assertEquals(listOf(2), AppStore.instance.state.bikeListState.bikes.map { it.id })
    }
}
