package rest

import app.subscription.Throttle
import dashboard.DashboardTest
import org.junit.Assert.assertTrue
import org.junit.Test

/** J31-J32 from the start (start.Device; J30 in SubscriptionTest): Anna's selected bike "Blue commuter" has connectivity and insurance, its digital lock on. */
class RestJobsTest : DashboardTest() {

    private fun openSetting(title: String, shows: String): String {
        signIn()
        run("tap nav_settings")
        // Levels open at most every 350 ms of the phone's clock, which starts anew with each test.
        Throttle::class.java.getDeclaredField("lastRunTime").apply { isAccessible = true }.setLong(null, 0)
        device.command("tap $title")
        return await(title) { it.contains(shows) }
    }

    /** J31: the locked bike asks first; checked anyway, the bike's stale location is a problem. */
    @Test
    fun troubleshooting() {
        openSetting("Troubleshooting", "troubleshooting_start")
        assertTrue(run("tap troubleshooting_start").contains("Check anyway"))
        device.command("tap Check anyway")
        assertTrue(await("checks") { it.contains("Problems found") }.contains("troubleshooting_message"))
    }

    /** J32: the bike's frame number and the alarm call. */
    @Test
    fun assistance() {
        openSetting("Roadside assistance", "FR-1001")
        val printed = device.command("tap assistance_call")
        assertTrue(printed, printed.contains("android.intent.action.DIAL") && printed.contains("tel:"))
    }
}
