package account

import java.util.Date

/**
 * The session of the signed-in user, read from the token store's credentials, and the features the
 * account offers (see AccountStore for where those come from).
 */
class Session2(private val credentials: () -> app.auth.Credentials?) {

    /** Signed in: the token store holds an access token. */
    val isLoggedIn: Boolean
        get() = credentials()?.accessToken.isNullOrEmpty().not()

    /** Signed in, and the refresh token (or, without its date, the access token) has not expired. */
    fun isValid(): Boolean {
        val c = credentials() ?: return false
        if (c.accessToken.isNullOrEmpty()) return false
        val expiry = c.refreshExpireDate ?: c.expireDate ?: return true
        return expiry.after(Date())
    }

    val isRecoveryRestricted: Boolean = false
    val isSubscriptionRequired: Boolean = false
    val isTroubleshootingEnabled: Boolean = true
    val isRoadsideAssistanceEnabled: Boolean = true
    val isFaqEnabled: Boolean = true
    val isBikeRecoveryEnabled: Boolean = true

    /** The settings of the selected bike (the grid's first section, titled with the bike's name). */
    val settingsItems: Array<String>? = arrayOf("switch_bike", "share_options", "notification_settings", "crash_detection",
        "bike_recovery", "roadside_assistance", "troubleshooting", "remove_bike", "new_bike")

    /** The settings grid's sections: the bike's settings, then the account's. */
    fun getItemTitles(): Array<String>? = settingsItems

    fun getItemValues(): Array<String>? = arrayOf("profile", "subscriptions", "faq", "privacy_policy")

    fun hasConnectivity(): Boolean = isLoggedIn

    fun hasSubscription(): Boolean = isLoggedIn
}
