package rest

import android.view.View
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import app.bike.ui.SubscriptionFragment
import app.subscription.SubscriptionChecker
import app.subscription.SubscriptionNavigator
import com.privalio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SubscriptionTest : RestTest() {

    /**
     * Subscriptions (the web shop, paywall and claim from the start: RestJobsTest): Anna's bike has
     * connectivity and insurance; its details (a screen nothing opens in this program) show the
     * bike and its connectivity. The subscription web app (opened only for accounts that need a
     * subscription or are managed on the web, which this build's are not) gets the bike's IMEI and
     * hands links to other hosts to the browser.
     */
    @Test
    fun detailsAndWebApp() {
        signIn()
        assertTrue(SubscriptionChecker.hasConnectivitySubscription() && SubscriptionChecker.hasInsuranceSubscription())
        val activity = open(SubscriptionFragment.newInstance(), "subscription")
        idleUntil("bike") { activity.findViewById<TextView>(R.id.subscription_bike_name).text.toString() == "Blue commuter" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.connectivity_row).visibility)
        activity.findViewById<View>(R.id.subscription_header_close).performClick()

        // The subscription web app gets a web-shop token and the bike's IMEI.
        SubscriptionNavigator.showWebView(activity)
        idleUntil("web app") { activity.findViewById<WebView?>(R.id.subscription_web_view)?.let { shadowOf(it).lastLoadedUrl } != null }
        val web = activity.findViewById<WebView>(R.id.subscription_web_view)
        assertTrue(shadowOf(web).lastLoadedUrl.matches(Regex("http://.*\\?token=.+&imei=356938035643809&locale=.+")))

        // A link off the web app's host is handed to the browser.
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://help.example/subscriptions")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        assertEquals(link.url, shadowOf(activity).nextStartedActivity.data)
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
