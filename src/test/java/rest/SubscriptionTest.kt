package rest

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.bike.ui.SubscriptionFragment
import app.subscription.SubscriptionChecker
import app.subscription.SubscriptionNavigator
import app.webview.WebShopFragment
import com.privalio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SubscriptionTest : RestTest() {

    /**
     * J30: Anna's bike has connectivity and insurance; its details show the bike and its connectivity.
     * The account's subscription page is the web shop, whose checkout drops the bike's cached
     * subscriptions and loads them again; the subscription web app opens with the bike's IMEI.
     */
    @Test
    fun detailsAndWebShop() {
        signIn()
        assertTrue(SubscriptionChecker.hasConnectivitySubscription() && SubscriptionChecker.hasInsuranceSubscription())
        val activity = open(SubscriptionFragment.newInstance(), "subscription")
        idleUntil("bike") { activity.findViewById<TextView>(R.id.subscription_bike_name).text.toString() == "Blue commuter" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.connectivity_row).visibility)
        activity.findViewById<View>(R.id.subscription_header_close).performClick()

        SubscriptionNavigator.showDeleteAccountPage(activity)
        idleUntil("web shop") { activity.findViewById<View?>(R.id.web_shop_checkout) != null }
        val shop = activity.supportFragmentManager.fragments.filterIsInstance<WebShopFragment>().single()
        assertTrue(shop.requireArguments().getString("webview_url")!!.startsWith("http://"))
        activity.findViewById<View>(R.id.web_shop_checkout).performClick()
        assertFalse(SubscriptionChecker.hasConnectivitySubscription())
        idleUntil("subscriptions again") { SubscriptionChecker.hasConnectivitySubscription() }
        assertTrue(activity.supportFragmentManager.fragments.none { it is WebShopFragment })

        // The subscription web app gets a web-shop token and the bike's IMEI.
        SubscriptionNavigator.showWebView(activity)
        idleUntil("web app") { activity.findViewById<WebView?>(R.id.subscription_web_view)?.let { shadowOf(it).lastLoadedUrl } != null }
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.subscription_web_view)).lastLoadedUrl.matches(Regex("http://.*\\?token=.+&imei=356938035643809&locale=.+")))
    }

    /** Without subscriptions (none bought, or all ended) the details offer only to manage one. */
    @Test
    fun bikeWithoutSubscription() {
        backend.store.table("new_subscriptions").clear()
        signIn()
        assertFalse(SubscriptionChecker.hasConnectivitySubscription())
        val activity = open(SubscriptionFragment.newInstance(), "subscription")
        assertEquals(activity.getString(R.string.disconnect_popup_description), activity.findViewById<TextView>(R.id.subscription_header_title).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.connectivity_row).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.manage_row).visibility)
    }
}
