/*
 * Builds and sends a startup crash report when a broadcast arrives. It does so only when
 * Analytics.isEnabled() is false and the host activity currently holds a fragment with the loader
 * tag. The report records a non-fatal Crashlytics exception with custom keys for store loading
 * state, the push token, the request URL and data, and the bike and user ids. It then tracks the
 * same values as an analytics event and swaps an ErrorFragment into the host's content container.
 * setHost must be called before a broadcast arrives, or nothing is reported.
 */
package app.crashreport

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.R
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.errorlogging.ErrorFragment
import app.prefs.PreferencesProvider
import app.store.AppStore
import app.subscription.SubscriptionChecker
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashReportReceiver : BroadcastReceiver() {
    /**
     * Set only through setHost; while null, the loader check yields false and onReceive reports
     * nothing.
     */
    private var host: FragmentActivity? = null
    /**
     * URL of the last report from this receiver instance. A later broadcast with the same url
     * extra returns before anything is recorded.
     */
    private var lastUrl: String? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (!Analytics.isEnabled()) {
            // Only report while the loader screen is still shown
            val boolCrash = host?.supportFragmentManager?.fragments
                ?.any { x -> x.tag == "com.privalio.component.loading.LoaderFragment" } == true
            // The trailing comparison to true turns a null host or fragment list into false.
            if (boolCrash) {
                // This map is a snapshot of the store taken now, while the Crashlytics keys set
                // below re-read the store separately.
                val properties: MutableMap<String, Any> = mutableMapOf(
                    "subscription_util_loaded" to SubscriptionChecker.hasSubscriptionData(),
                    "bike_state_loaded" to AppStore.getInstance().state.bikeState().loaded(),
                    "bike_error" to AppStore.getInstance().state.bikeState().error().toString(),
                    "user_state_loaded" to AppStore.getInstance().state.userState().state(),
                    "user_error" to AppStore.getInstance().state.userState().error().toString()
                )

                // Read only when a host exists; a missing pushToken preference gives null and adds
                // no key.
                val registrationToken = host?.let { PreferencesProvider.getPreferences(it) }?.getString("pushToken", null)
                if (registrationToken != null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("registration_token", registrationToken)
                    properties["registration_token"] = registrationToken
                }
                val url = intent.getStringExtra("url")
                // With no url extra, the report goes ahead without any url key and the method
                // check is skipped.
                if (url == null) {
                    // ignore
                } else {
                    val method = intent.getStringExtra("method")
                    // A missing method counts as tracked; for example a POST returns here without
                    // reporting.
                    if (method == null || isTrackedRequest(method, url)) {
                        // A repeated URL is dropped, so the same failing request shown twice
                        // yields one report.
                        if (url == lastUrl) {
                            return
                        }
                        lastUrl = url
                        FirebaseCrashlytics.getInstance().setCustomKey("url", url)
                        properties["url"] = url
                    } else {
                        return
                    }
                }
                FirebaseCrashlytics.getInstance().setCustomKey("subscription_util_loaded", SubscriptionChecker.hasSubscriptionData())
                FirebaseCrashlytics.getInstance().setCustomKey("bike_state_loaded", AppStore.getInstance().state.bikeState().loaded())

                val data = intent.getStringExtra("data")
                if (data != null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("data", data)
                    properties["data"] = data
                }
                val bike = AppStore.getInstance().state.bikeState().bike()
                if (bike != null) {
                    val id = bike.id
                    FirebaseCrashlytics.getInstance().setCustomKey("bike_id", id)
                    properties["bike_id"] = id
                } else {
                    // Falls back to the stored selected bike; the default 0 is treated as no bike
                    // and adds no key.
                    val id = host?.let { PreferencesProvider.getPreferences(it) }?.getInt("selected_bike_id", 0)
                    if (id != null && id != 0) {
                        FirebaseCrashlytics.getInstance().setCustomKey("bike_id", id)
                        properties["bike_id"] = id
                    }
                }
                FirebaseCrashlytics.getInstance().setCustomKey("bike_error", AppStore.getInstance().state.bikeState().error().toString())
                FirebaseCrashlytics.getInstance().setCustomKey("user_state_loaded", AppStore.getInstance().state.userState().state())
                val user = AppStore.getInstance().state.userState().user()
                if (user != null) {
                    val id = user.id
                    FirebaseCrashlytics.getInstance().setCustomKey("user_id", id)
                    properties["user_id"] = id
                }
                FirebaseCrashlytics.getInstance().setCustomKey("user_error", AppStore.getInstance().state.userState().error().toString())

                // A synthetic Throwable, so the recorded stack trace points at this receiver
                // rather than at the failing request.
                val t = Throwable("Something went wrong")

                FirebaseCrashlytics.getInstance().recordException(t)

                Analytics.track(AnalyticsEvent.CD_CRASH_ON_STARTUP, properties)
                val errorFragment = ErrorFragment.newInstance()
                errorFragment.isCancelable = true
                // The error screen replaces the content container and goes on the back stack, so
                // pressing back pops it.
                if (host != null) {
                    host!!.supportFragmentManager.beginTransaction().replace(R.id.fraContent, errorFragment)
                        .addToBackStack("com.privalio.component.errorlogging.ErrorFragment")
                        .commit()
                }
            }
        }
    }

    /**
     * Passing null detaches the activity and turns off reporting until a new host is set.
     */
    fun setHost(host: FragmentActivity?) {
        this.host = host
    }

    /**
     * Only GET requests can match. For example, GET "user/me/settings" matches through "user/me",
     * GET "orders/7" matches nothing, and any URL containing "bike" matches through the plain
     * contains check.
     */
    private fun isTrackedRequest(method: String, url: String): Boolean {
        return if (method != "GET") {
            false
        }
        else {
            (url.startsWith("bike/")
                || url.contains("bike")
                || url.contains("user/me")
                || url.contains("oauth/assert")
                || (url.startsWith("subscription/bike/")
                    && url.contains("/product-type"))
                || url.startsWith("/api/bikes/")
                    && url.contains("/features"))
        }
    }
}
