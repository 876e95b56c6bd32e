/*
 * Fetches a JWT as the access token, choosing the activity-center endpoint when preferRemote is
 * set and the content endpoint otherwise.
 */
package auth

import app.auth.DefaultTokenStore
import app.token.AuthTokenData
import com.privalio.ctkit.sdk.service.JwtService
import io.reactivex.Observable
import java.net.UnknownHostException

/**
 * Obtains access tokens from the JWT service and stores them in the credential manager.
 */
class CredentialAuthenticator(private var credentialManager: DefaultTokenStore, private val preferRemote: Boolean) : AuthSource {
    override fun fetchAccessToken(): Observable<AuthTokenData> {
        if (preferRemote)
            // A new JwtService is created on every call.
            return JwtService().fetchActivityCenterJwt()
                    .doOnNext { a -> credentialManager.updateCredentials(a) }
                    .doOnError { e ->
                        if (e !is UnknownHostException)
                            // Only an unresolved host keeps the stored credentials. Unlike
                            // BaseAuthenticator, a timeout or refused connection also clears them.
                            credentialManager.clear()
                    }
        else
            return JwtService().fetchContentJwt()
                    .doOnNext { a -> credentialManager.updateCredentials(a) }
                    .doOnError { e ->
                        if (e !is UnknownHostException)
                            credentialManager.clear()
                    }
    }
}
