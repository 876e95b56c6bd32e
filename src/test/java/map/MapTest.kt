package map

import dashboard.DashboardTest
import org.robolectric.annotation.Config
import start.ShadowFusedLocationClient

/**
 * The location tab and its screens from the app's start (dashboard.DashboardTest: the backend
 * stand-in's sample data, start.Device): Anna's selected bike "Blue commuter" last reported on
 * 16 November 2026 in Utrecht, has the geofences Home (300 m) and Work (500 m) and dealer 2.
 */
@Config(shadows = [ShadowFusedLocationClient::class], instrumentedPackages = ["com.google.android.gms.internal.location"])
abstract class MapTest : DashboardTest() {

    /** Signs in by typing on the start screen and opens the location tab. */
    protected fun openLocationTab(): String {
        signIn()
        device.command("tap nav_location")
        return await("location tab") { it.contains("16 November 2026") && it.contains("Work") }
    }

    /** Opens the location history by tapping the location card's map; its welcome pages show. */
    protected fun openHistory(): String {
        openLocationTab()
        run("tap location_map_view 52.09 5.12")
        return awaitText("Where your bike has been")
    }

    /** Lets the app run until the screen shows [text]. */
    protected fun awaitText(text: String) = await(text) { it.contains(text) }
}
