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

    /** Extra settings rows; none. */
    val settingsItems: Array<String>? = null

    fun getItemTitles(): Array<String>? = null

    fun getItemValues(): Array<String>? = null

    fun hasConnectivity(): Boolean = isLoggedIn

    fun hasSubscription(): Boolean = isLoggedIn
}
