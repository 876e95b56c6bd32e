/*
 * Keeps one Credentials object in memory and seeds its access token and token type at construction
 * from the token store of the session factory's API provider, falling back to a fixed string when
 * no access token is found there. updateCredentials overwrites only the access token, token id and
 * token type, so the refresh token and expiry dates stay unset. clear swaps in a fresh Credentials
 * object and seeds its access token the same way, which resets the token type to Bearer.
 */
package app.auth

import api.ApiProvider
import oauth.AuthTokenData

class DefaultTokenStore :
    TokenStore {

    private var currentUserId = 0
    private var credentials = Credentials()

    init {
        val credentials = getCredentials()
        val apiProvider = ApiProvider.sessionFactory.getApiProvider()
        // placeholder token when no session token is available
        val accessToken = apiProvider?.getTokenStore()?.getCredentials()?.accessToken ?: "NIET_ZO_LEEG"
        // The local holds the same object that getCredentials returns, so this assignment changes
        // the stored credentials.
        credentials.accessToken = accessToken
        ApiProvider.sessionFactory.getApiProvider()?.getTokenStore()?.getCredentials()?.tokenType?.let {
            getCredentials().tokenType = it
        }
        currentUserId = -1
    }

    override fun setUserId(userId: Int) {
        currentUserId = userId
    }

    override fun updateCredentials(oauthData: AuthTokenData) {
        getCredentials().accessToken = oauthData.accessToken
        getCredentials().tokenId = oauthData.tokenId
        oauthData.tokenType?.let {
            getCredentials().tokenType = it
        }
    }

    override fun getCredentials(): Credentials {
        return credentials
    }

    override fun clear() {

        setCredentials(Credentials())
        val credentials = getCredentials()
        val apiProvider = ApiProvider.sessionFactory.getApiProvider()
        credentials.accessToken = apiProvider?.getTokenStore()?.getCredentials()?.accessToken ?: "NIET_ZO_LEEG"
    }

    fun setCredentials(credentials: Credentials) {
        this.credentials = credentials
    }
}
