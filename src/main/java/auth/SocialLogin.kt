/*
 * Exchanges a social provider's token, together with the stored client id and secret, for an app
 * token, reusing the store-on-success and clear-on-error handling.
 */
package auth

import app.social.SocialLoginType
import app.token.AuthTokenData
import io.reactivex.Observable

class SocialLogin : BaseAuthenticator() {

    fun loginWithSocial(socialToken: String, provider: SocialLoginType): Observable<AuthTokenData> =
            when (provider) {
                SocialLoginType.GOOGLE -> {
                    oauthCalls.getAccessTokenFromGoogle(tokenStore.credentials.clientId!!,
                            tokenStore.credentials.clientSecret!!, socialToken, provider.providerName)
                            .doOnNext { a -> tokenStore.updateCredentials(a) }
                            .doOnError { e -> clearTokensOnError(e) }
                }
            }


}
