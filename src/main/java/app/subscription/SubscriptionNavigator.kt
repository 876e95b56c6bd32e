/*
 * Opens subscription web pages over the given activity. One page is added as a fragment with its
 * own animations and back-stack entry. The others are opened through LevelUtil.openLevel with URLs
 * built from the account base URL, the device language and the API client region.
 */
package app.subscription

import androidx.fragment.app.FragmentActivity
import app.R
import app.account.AccountStore
import app.api.ApiProvider
import app.level.LevelUtil
import app.state.Cube
import app.webview.SubscriptionWebFragment
import app.webview.WebPageArgs
import app.webview.WebShopFragment
import java.util.Locale

object SubscriptionNavigator {

    /**
     * Does nothing without an IMEI. By default it takes the selected bike's IMEI at call time.
     */
    fun showWebView(activity: FragmentActivity, imei: String? = Cube.instance.state.bikes().selectedBike()?.imei) {
        imei?.let {
            val fragment = SubscriptionWebFragment.FACTORY.newInstance(it)
            activity.supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.anim_level_1_enter, 0, 0, R.anim.anim_level_1_pop_exit)
                .add(2131362778, fragment)
                .addToBackStack("com.privalio.NewSubscriptionsWebViewFragment")
                .commit()
        }
    }

    fun showDeleteAccountPage(activity: FragmentActivity) {
        // The banner string is formatted with base URL, language and region in that order.
        val url =
            String.format(
                activity.getString(R.string.cantalk_delete_account_banner_url),
                AccountStore.instance?.config?.baseUrl,
                Locale.getDefault().language,
                ApiProvider.instance.client().config().region()
            )

        LevelUtil.openLevel(
            activity,
            WebShopFragment.FACTORY.newInstance(url),
            "com.privalio.component.deleteaccount.fragments.SubscriptionsWebViewFragment"
        )
    }

    fun showCustomWebView(
        activity: FragmentActivity,
        renew: Int,
        format: String,
        imei: String? = null
    ) {
        val baseUrl = AccountStore.instance?.config?.baseUrl
        val regionString = ApiProvider.instance.client().config().region()
        // The caller's format must take base URL, language, renew and region in this order.
        val url =
            String.format(format, baseUrl, Locale.getDefault().language, renew, regionString)
        LevelUtil.openLevel(
            activity,
            WebPageArgs.FACTORY.newInstance(url, imei, null),
            "com.privalio.CustomWebViewFragment"
        )
    }
}
