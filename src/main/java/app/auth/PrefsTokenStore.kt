/*
 * Persists OAuth2 tokens in a private SharedPreferences file and exposes them through a
 * PrefsCredentials view over that same file, so values written by updateCredentials appear in
 * getCredentials without a reload. updateCredentials builds a fresh Credentials object, computes
 * both expiry dates and passes it to saveCredentials, which writes every key in one edit. clear
 * wipes the file and then stores a user id of -1 in it. The client id and secret set by setClient
 * live only on the in-memory view and are never written to the file.
 */
package app.auth

import android.content.Context
import oauth.AuthTokenData
import java.util.Calendar

class PrefsTokenStore(mContext: Context) : TokenStore {

  
    private lateinit var credentials: Credentials

    private val context: Context = mContext

    init {

        val sharedPreferences = mContext.getSharedPreferences("nl.ctkit.oauth", Context.MODE_PRIVATE)
        setCredentials(PrefsCredentials(sharedPreferences!!))
    }

    private fun saveCredentials(credentials: Credentials) {

        val editor = context.getSharedPreferences("nl.ctkit.oauth", Context.MODE_PRIVATE).edit()
        editor.putString("nl.ctkit.accesstoken", credentials.accessToken)
        editor.putString("nl.ctkit.refreshtoken", credentials.refreshToken)
        editor.putString("nl.ctkit.tokenID", credentials.tokenId)
        // Dates are stored as epoch milliseconds, and both expiry dates must be set before this
        // call because a null date throws here.
        editor.putLong("nl.ctkit.expireDateTIME", credentials.expireDate?.time!!)
        editor.putLong("nl.ctkit.refreshTokenExpireDateTIME", credentials.refreshExpireDate?.time!!)

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply()
    }

    override fun setUserId(userId: Int) {
        val editor = context.getSharedPreferences("nl.ctkit.oauth", Context.MODE_PRIVATE).edit()
        editor.putInt("nl.ctkit.currentUserId", userId)
        editor.apply()
    }

    override fun updateCredentials(oauthData: AuthTokenData) {

        val credentials = Credentials()
        credentials.accessToken = oauthData.accessToken
        credentials.refreshToken = oauthData.refreshToken
        credentials.tokenId = oauthData.tokenId
        oauthData.tokenType?.let {
            credentials.tokenType = it
        }

        var calendar = Calendar.getInstance()
        calendar.add(Calendar.SECOND, oauthData.expiresIn)


        credentials.expireDate = calendar.time
        // refresh token lifetime: 90 days
        calendar = Calendar.getInstance()
        calendar.add(Calendar.SECOND, 7776000)
        credentials.refreshExpireDate = calendar.time

        saveCredentials(credentials)
    }

    override fun getCredentials(): Credentials {
        return credentials
    }

    override fun clear() {
        val editor = context.getSharedPreferences("nl.ctkit.oauth", Context.MODE_PRIVATE).edit()
        // Clearing the file also removes the stored user id, which setUserId then writes back as
        // -1.
        editor.clear()
        editor.apply()
        setUserId(-1)
    }

    fun setClient(clientId: String, clientSecret: String) {
        val credentials = getCredentials()
        credentials.clientId = clientId
        credentials.clientSecret = clientSecret
    }

    fun setCredentials(credentials: Credentials) {
        this.credentials = credentials
    }

    companion object {
    }
}
