/*
 * Obtains OAuth tokens through a shared credential store, writing every received token back and
 * wiping stored credentials on failures other than an unreachable network. Construction takes the
 * rest controller from the app session, registers this object as its session, and only then reads
 * the token store and builds the OAuth service, because Kotlin runs property initialisers and init
 * blocks in declaration order. fetchAccessToken refreshes through either IDS or OAuth.
 * fetchClientToken uses the client-credentials grant. Subclasses add login grants that route
 * errors through clearTokensOnError.
 */
package auth

import app.auth.TokenStore
import app.network.RestController
import api.ApiProvider
import api.AppSession
import app.session.IdsRefreshSettings
import app.token.AuthTokenData
import com.privalio.ctkit.networking.oauth.IdsRestCalls
import com.privalio.ctkit.networking.oauth.OauthRestCalls
import io.reactivex.Observable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

open class BaseAuthenticator : AuthSource {
    private var locator: RestController = ApiProvider.getSession().getRestController()

    init {
        locator.setSession(this)
    }

    var tokenStore: TokenStore = locator.getCredentialManager()
        private set

    val oauthCalls: OauthRestCalls = locator.createService(OauthRestCalls::class.java)

    override fun fetchAccessToken(): Observable<AuthTokenData> {
        // Without a refresh token the store is wiped, and subscribers get a default-constructed
        // token instead of an error.
        if (tokenStore.credentials.refreshToken == null) {
            tokenStore.clear()
            return Observable.just(AuthTokenData())
        }

        println("refreshing tokens: ${IdsRefreshSettings.useIdsRefresh}")

        // Refresh through IDS when enabled, otherwise through the OAuth client.
        return if (IdsRefreshSettings.useIdsRefresh) {
                // The IDS service comes from the app session singleton, whereas the OAuth branch
                // uses the service built at construction.
                val idsCalls: IdsRestCalls = AppSession.instance.getIdsCalls()
                idsCalls.getAccessTokenFromRefreshToken(
                        tokenStore.credentials.clientId!!,
                        tokenStore.credentials.clientSecret!!,
                        tokenStore.credentials.refreshToken!!,
                        "refresh_token"
                ).doOnError { e ->
                    clearTokensOnError(e)
                }.doOnNext { a ->
                    tokenStore.updateCredentials(a)
                }
            } else {
                oauthCalls.getAccessTokenFromRefreshToken(
                        tokenStore.credentials.clientId!!,
                        tokenStore.credentials.clientSecret!!,
                        tokenStore.credentials.refreshToken!!,
                        "refresh_token"
                ).doOnError { e ->
                    clearTokensOnError(e)
                }.doOnNext { a ->
                    tokenStore.updateCredentials(a)
                }
            }
    }

    /**
     * This grant needs no refresh token, only the client id and secret. If either is null, the !!
     * throws as soon as the method is called, before any Observable exists.
     */
    fun fetchClientToken(): Observable<AuthTokenData> = oauthCalls
            .getAccessToken(
                    tokenStore.credentials.clientId!!,
                    tokenStore.credentials.clientSecret!!,
                    "client_credentials"
            ).doOnError { e -> clearTokensOnError(e) }
            .doOnNext { a ->
                tokenStore.updateCredentials(a)
            }

    /**
     * An unresolved host, a timeout or a refused connection keeps the stored credentials for a later attempt. Any other failure wipes
     * them.
     */
    fun clearTokensOnError(throwable: Throwable){
        if (throwable !is UnknownHostException && throwable !is SocketTimeoutException && throwable !is ConnectException)
            tokenStore.clear()
    }

}
