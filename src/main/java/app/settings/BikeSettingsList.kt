/*
 * Builds the list of settings rows shown for one bike from the raw keys in ss. Each key becomes a
 * SettingsItem. Keys with no matching title string resource, or that isExcluded rejects, are
 * dropped. The rest get their selected flag from isAllowed and are added to items in input order.
 * Both checks read the account session, SubscriptionChecker, the bike's flags and the features
 * object at construction time, so the list reflects that moment's state.
 */
package app.settings

import account.AccountStore
import account.Session2
import logging.Logger
import android.content.Context
import com.privalio.R
import app.subscription.SubscriptionChecker
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import network.ApiProvider
import java.util.Arrays

class BikeSettingsList(
    ctx: Context,
    ss: Array<String>?,
    private val bike: Bike,
    private val count: Int,
    private val bikeFeatures: BikeFeatures
) {
    /**
     * Null when the store has no instance or no session. Checks that need the session then skip
     * their session part instead of excluding.
     */
    private val subscription: Session2? = AccountStore.getInstance()?.session
    val items: MutableList<SettingsItem> = ArrayList()
    private var selectionApplied = false
    var title: String? = null
        private set
    private val isOwner = bike.isOwner

    private fun addItem(item: SettingsItem) {
        items.add(item)
    }

    // Decides the selected flag of a shown settings item
    private fun isAllowed(value: String): Boolean {
        // Branches are tried in order and the first match returns true. For example,
        // crash_detection on a stolen bike with a connectivity subscription skips the first three
        // branches and is caught by the fourth.
        return if (value == "bike_recovery" && SubscriptionChecker.hasInsuranceSubscription() && (subscription != null && subscription.hasConnectivity())) {
            true
        } else if (value == "bike_recovery" && bikeFeatures.nonConnected == true) {
            true
        } else if ((value == "bike_recovery" || value == "crash_detection") && !SubscriptionChecker.hasConnectivitySubscription()) {
            true
        } else if ((value == "share_options" || value == "remove_bike" || value == "crash_detection") && bike.stolen) {
            true
        } else {
            (value == "bike_recovery" || value == "roadside_assistance" || value == "share_options" || value == "crash_detection") && !isOwner
        }
    }

    // Items that are left out of the list for this bike and account
    private fun isExcluded(value: String): Boolean {
        // Without a session, subscriptions is still hidden when the app is offline or the bike is
        // non-connected.
        if (value == "subscriptions" && ((subscription != null && !subscription.hasSubscription()) || !ApiProvider.isOnline() || bikeFeatures.nonConnected == true)) {
            return true
        }
        if (value == "notification_settings" && (bikeFeatures.nonConnected == true || bikeFeatures.notificationSettingsDisabled == true)) {
            return true
        }
        // count is compared against one, so switch_bike appears only when count is at least two.
        if (value == "switch_bike" && count <= 1) {
            return true
        }
        if (value == "troubleshooting" && ((subscription != null && !subscription.isTroubleshootingEnabled) || bikeFeatures.troubleshootingDisabled == true)) {
            return true
        }
        if (value == "roadside_assistance" && (!SubscriptionChecker.hasInsuranceSubscription() || (subscription != null && !subscription.isRoadsideAssistanceEnabled))) {
            return true
        }
        if (value == "faq" && (subscription != null && !subscription.isFaqEnabled)) {
            return true
        }
        return if (value == "bike_recovery" && (subscription != null && !subscription.isBikeRecoveryEnabled)) {
            true
        } else value == "crash_detection" && (bikeFeatures.crashDetection == false || bikeFeatures.nonConnected == true)
    }

    init {
        try {
            val settingsItems = subscription?.settingsItems
            // Arrays.equals is true when both arrays are null, or when both hold equal strings in
            // the same order. Only then is the bike's name used as the title.
            if (Arrays.equals(settingsItems, ss)) {
                selectionApplied = true
            }
            title = if (selectionApplied) bike.name else ctx.getString(R.string.title_bicycle_settings)

            ss?.let {
                for (item in ss) {
                    val settingsItem = SettingsItem(item)
                    val titleKey = settingsItem.titleKey
                    // getIdentifier returns 0 when no string named like settings_item_title_faq
                    // exists, so keys without a title resource never reach the list.
                    val resourceId = ctx.resources.getIdentifier(titleKey, "string", ctx.packageName)
                    if (resourceId != 0) {
                        val itemName = settingsItem.itemName
                        if (itemName == null || isExcluded(itemName)) continue
                        settingsItem.isSelected = isAllowed(itemName)
                        val key = settingsItem.titleKey
                        key?.contentEquals("faq")
                        addItem(settingsItem)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception ends the loop early, leaving items with whatever was added so far. If
            // it happens before the assignment, title stays null.
            Logger.debug(e)
        }
    }
}
