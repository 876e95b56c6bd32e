/*
 * Presents the token values saved in a SharedPreferences file as a Credentials object, and each
 * getter reads its key again on every access.
 */
package app.auth

import android.content.SharedPreferences
import java.util.Date

// Values are read from the stored preferences; setters only keep the value in memory.
class PrefsCredentials(private val prefs: SharedPreferences) : Credentials() {
    override var accessToken: String? = null
        get() = prefs.getString("nl.ctkit.accesstoken", null)

    /**
     * A missing key reads as 0, so this getter returns the epoch date and never null.
     */
    override var expireDate: Date? = null
        get() = Date(prefs.getLong("nl.ctkit.expireDateTIME", 0))

    override var refreshToken: String? = null
        get() = prefs.getString("nl.ctkit.refreshtoken", null)

    override var refreshExpireDate: Date? = null
        get() = Date(prefs.getLong("nl.ctkit.refreshTokenExpireDateTIME", 0))

    override var tokenId: String? = null
        get() = prefs.getString("nl.ctkit.tokenID", null)


}
