/*
 * Keeps credentials only in process memory and mutates a single Credentials instance in place
 * instead of replacing it, so anyone holding the reference from getCredentials sees every update.
 * updateCredentials sets the access expiry to now plus expiresIn seconds. clear nulls the tokens,
 * token id and both dates and sets the user id to -1, but keeps tokenType, clientId and
 * clientSecret.
 */
package app.auth

import oauth.AuthTokenData
import java.util.Calendar

class InMemoryTokenStore :
    TokenStore {

    private var currentUserId = -1

    override fun setUserId(userId: Int) {
        currentUserId = userId
    }

    override fun updateCredentials(oauthData: AuthTokenData) {
        val credentials = getCredentials()
        credentials.tokenId = oauthData.tokenId
        credentials.accessToken = oauthData.accessToken
        credentials.refreshToken = oauthData.refreshToken
        oauthData.tokenType?.let {
            getCredentials().tokenType = it
        }
        var calendar = Calendar.getInstance()
        // Example: an expiresIn of 3600 gives an expiry one hour after this call.
        calendar.add(Calendar.SECOND, oauthData.expiresIn)
        credentials.expireDate = calendar.time
        // refresh token lifetime: 90 days
        calendar = Calendar.getInstance()
        calendar.add(Calendar.SECOND, 7776000)
        credentials.refreshExpireDate = calendar.time
    }

    private var credentials = Credentials()

    override fun getCredentials(): Credentials {
        return credentials
    }

    override fun clear() {
        val credentials = getCredentials()
        credentials.accessToken = null
        credentials.refreshToken = null
        credentials.expireDate = null
        credentials.refreshExpireDate = null
        credentials.tokenId = null
        setUserId(-1)
    }
}
