/*
 * Exchanges a username and password, together with the stored client id and secret, for a token
 * through the password grant. The result is stored on success, and credentials are cleared on
 * errors other than network ones.
 */
package auth

import app.token.AuthTokenData
import io.reactivex.Observable

class PasswordLogin : BaseAuthenticator() {

    fun loginWithPassword(username: String, password: String): Observable<AuthTokenData> =
            oauthCalls.getAccessToken(tokenStore.credentials.clientId!!,
                    tokenStore.credentials.clientSecret!!, username, password, "password")
                    .doOnError { e -> clearTokensOnError(e) }
                    .doOnNext { a -> tokenStore.updateCredentials(a) }
}
