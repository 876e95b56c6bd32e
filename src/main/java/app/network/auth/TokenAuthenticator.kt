package app.network.auth

import app.network.RestController
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers the backend's 401: a request sent without the stored access token is retried with it;
 * one refused with it gets a new token from the controller's session (refresh) and is retried
 * once more. Without a token, when the new token is refused too, and for the token endpoint
 * itself, the 401 stands.
 */
class TokenAuthenticator(private val controller: RestController) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.request.url.encodedPath.contains("/oauth/") || generation(response) >= 3) return null
        val credentials = controller.getCredentialManager().getCredentials()
        val sent = response.request.header("Authorization")
        var header = credentials.accessToken?.let { "${credentials.tokenType} $it" }
        if (header == null || header == sent) {
            if (sent != null && response.priorResponse?.request?.header("Authorization") == sent) return null
            val token = try {
                controller.getSession().fetchAccessToken().blockingFirst()
            } catch (e: Exception) {
                null
            }
            header = token?.accessToken?.let { "${token.tokenType ?: credentials.tokenType} $it" } ?: return null
            if (header == sent) return null
        }
        return response.request.newBuilder().header("Authorization", header).build()
    }

    private fun generation(response: Response): Int =
        1 + (response.priorResponse?.let { generation(it) } ?: 0)
}
