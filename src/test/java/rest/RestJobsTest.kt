package rest

import backend.int
import com.google.gson.JsonObject
import dashboard.DashboardTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J30-J32 from the start (start.Device): Anna's selected bike "Blue commuter" has connectivity and insurance, its digital lock on. */
class RestJobsTest : DashboardTest() {

    private fun openSetting(title: String, shows: String): String {
        signIn()
        run("tap nav_settings")
        device.command("tap $title")
        return await(title) { it.contains(shows) }
    }

    /** J30: the account's subscriptions page (the web shop) and its checkout; Ben's bike has no subscription, so it is claimed for him. */
    @Test
    fun subscriptions() {
        openSetting("Subscriptions", "web_shop_checkout")
        device.command("tap web_shop_checkout")
        await("settings") { it.contains("Switch bike") && !it.contains("web_shop_checkout") }
        device.current()!!.finish(); device.idle()

        backend.store.table("subscriptions").add(JsonObject().apply { addProperty("bike_id", 3); addProperty("user_id", 0); addProperty("product_type_id", 1) })
        signIn("ben@example.com", "ben-pass")
        await("claim") { backend.store.where("subscriptions") { it.int("bike_id") == 3 }.single().int("user_id") == 2 }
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
