package rest

import app.subscription.SubscriptionChecker
import app.subscription.Throttle
import backend.int
import com.google.gson.JsonObject
import dashboard.DashboardTest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Subscriptions, troubleshooting and assistance from the start (start.Device): Anna's selected bike "Blue commuter" has connectivity and
 * insurance, its digital lock on; Ben shares it and has his own bike, without a subscription.
 */
class RestJobsTest : DashboardTest() {

    private fun openSetting(title: String, shows: String): String {
        signIn()
        run("tap nav_settings")
        // Levels open at most every 350 ms of the phone's clock, which starts anew with each test.
        Throttle::class.java.getDeclaredField("lastRunTime").apply { isAccessible = true }.setLong(null, 0)
        device.command("tap $title")
        return await(title) { it.contains(shows) }
    }

    /**
     * Ben (terms accepted on first sign-in) starts on Anna's shared bike. His own bike has no
     * subscription, so its location tab shows the paywall; opened again, the app claims the bike's
     * subscriptions (its dealer's ended trial) for him, which leaves it unpaid. Bought in the web
     * shop (the account's subscriptions page; its server records the purchase), the checkout loads
     * the subscriptions again and the location tab opens.
     */
    @Test
    fun subscriptions() {
        signInAsBen()
        run("tap nav_settings", "tap Switch bike", "tap Ben's bike")
        await("Ben's bike") { !SubscriptionChecker.hasConnectivitySubscription() && SubscriptionChecker.hasSubscriptionData() }
        device.command("tap nav_location")
        assertFalse(await("paywall") { it.contains("paywall_close") }.contains("location_card"))
        val trial = backend.store.where("subscriptions") { it.int("bike_id") == 3 }.single()
        assertTrue(trial.int("user_id") == 0)
        run("tap paywall_close", "back")
        device.launch()
        await("claim") { trial.int("user_id") == 2 && SubscriptionChecker.hasSubscriptionData() }
        assertFalse(SubscriptionChecker.hasConnectivitySubscription())

        run("tap nav_settings")
        device.command("tap Subscriptions")
        await("web shop") { it.contains("web_shop_checkout") }
        backend.store.table("new_subscriptions").add(JsonObject().apply {
            addProperty("imei", "356938035643825"); addProperty("id", "sub-3"); addProperty("feature", "connectivity"); addProperty("startDate", "2026-12-16T00:00:00Z")
        })
        device.command("tap web_shop_checkout")
        await("shop closed") { !it.contains("web_shop_checkout") && SubscriptionChecker.hasConnectivitySubscription() }
        val tab = run("tap nav_location", "wait 1")
        assertTrue(tab, tab.contains("location_card") && !tab.contains("paywall_close"))
    }

    /** The locked bike asks first; checked anyway, the bike's stale location is a problem. */
    @Test
    fun troubleshooting() {
        openSetting("Troubleshooting", "troubleshooting_start")
        assertTrue(run("tap troubleshooting_start").contains("Check anyway"))
        device.command("tap Check anyway")
        assertTrue(await("checks") { it.contains("Problems found") }.contains("troubleshooting_message"))
    }

    /** The bike's frame number and the alarm call. */
    @Test
    fun assistance() {
        openSetting("Roadside assistance", "FR-1001")
        val printed = device.command("tap assistance_call")
        assertTrue(printed, printed.contains("android.intent.action.DIAL") && printed.contains("tel:"))
    }
}
