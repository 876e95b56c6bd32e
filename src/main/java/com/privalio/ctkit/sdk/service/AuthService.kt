/*
 * Drives user authentication and account calls for the SDK: password and social logins, a
 * browser-based OpenID Connect login and logout through AppAuth, token refresh, sign-up, profile
 * updates and account deletion. Password and social logins obtain tokens and then load the current
 * user, whose id is saved in the shared RestController's credential manager. The browser flow runs
 * in steps: startLogin launches the authorization intent under loginRequestCode, the host activity
 * passes the resulting AuthorizationResponse to performTokenRequest, which exchanges the code and
 * stores the tokens, and startLogout sends an end-session intent under logoutRequestCode. All
 * three share the authService field, and each disposes the previous instance before creating its
 * own.
 */
package com.privalio.ctkit.sdk.service

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import android.util.Log
import api.ApiProvider
import api.AppSession
import api.CacheSession
import api.ContentApiHolder
import auth.BaseAuthenticator
import auth.PasswordLogin
import auth.SocialLogin
import com.privalio.ctkit.sdk.data.ActiveState
import com.privalio.ctkit.sdk.data.TokenData
import com.privalio.ctkit.sdk.data.User
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientAuthentication
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.TokenResponse
import net.openid.appauth.browser.BrowserAllowList
import net.openid.appauth.browser.VersionedBrowserMatcher
import app.network.RestController
import social.SocialLoginType
import token.AuthTokenData

class AuthService {

    companion object {
        private val loginRequestCode = 685639
        private val logoutRequestCode = 6573174
        /**
         * The host activity matches these codes in onActivityResult to tell a login result from a
         * logout result.
         */
        fun getLoginRequestCode(): Int = loginRequestCode
        fun getLogoutRequestCode(): Int = logoutRequestCode
        /** The dashboard's browser result: signing out (startLogout) from one of its screens. */
        fun getAuthRequestCode(): Int = logoutRequestCode
    }

    /**
     * Holds the one AppAuth service in use; it is replaced on every browser login, logout or token
     * exchange.
     */
    private var authService: AuthorizationService? = null

    fun getTokenForWebshop(): Observable<String> =
        AppSession.getSessionApi().getIdTokenForWebshop().map { data: TokenData -> data.getToken() }

    fun isLoggedIn(): Completable =
        AppSession.getSessionApi().isUserStillLoggedIn()

    /**
     * The token data is discarded; the User is fetched only after the login emits, so its request
     * runs with the new tokens, and a login error ends the chain before any user fetch.
     */
    fun loginWithCredentials(email: String, password: String): Observable<User> =
        PasswordLogin().loginWithPassword(email, password)
            .flatMap { _: AuthTokenData -> loadCurrentUser() }

    fun loginWithSocialToken(socialToken: String, type: SocialLoginType): Observable<User> =
        SocialLogin().loginWithSocial(socialToken, type)
            .flatMap { _: AuthTokenData -> loadCurrentUser() }

    /**
     * The browser result comes back to the activity under loginRequestCode; errorCallBack runs
     * only when no activity can handle the authorization intent.
     */
    fun startLogin(activity: Activity, clientId: String, errorCallBack: () -> Unit) {
        try {
            val config = AppAuthConfiguration.Builder().build()
            authService?.dispose()
            authService = AuthorizationService(activity, config)
            val intent = authService?.getAuthorizationRequestIntent(buildAuthRequest(clientId))
            activity.startActivityForResult(intent, loginRequestCode, null)
        } catch (e: ActivityNotFoundException) {
            errorCallBack.invoke()
        }
    }

    /**
     * The current session's credentials are cleared only while a session is active; the singleton
     * RestController's credentials and both caches are cleared in every case.
     */
    fun clearSessions() {
        if (AppSession.isSessionActive()) {
            AppSession.getCurrentRestController().getCredentialManager().clear()
        }
        RestController.getInstance().getCredentialManager().clear()
        CacheSession.getInstance().getStore().clear()
        ContentApiHolder.getInstance().getStore().clear()
    }

    /**
     * Saves the fetched token into the current session's credential manager and then runs
     * callback; on error it clears all sessions and logs, and callback is not called.
     */
    private fun refreshSession(callback: () -> Unit) {
        val disposable = BaseAuthenticator().fetchAccessToken().subscribe(
            { token ->
                AppSession.getCurrentRestController()
                    .getCredentialManager()
                    .save(token!!)
                callback.invoke()
            },
            { e ->
                clearSessions()
                Log.e(e.toString(), "error:")
            }
        )
        disposable?.dispose()
    }

    /** Refreshes the access token with the stored refresh token (the start-up check). */
    fun refreshSession(): Completable = BaseAuthenticator().fetchAccessToken().ignoreElements()

    fun getCurrentUser(): Observable<User> = loadCurrentUser()

    /**
     * Unlike startLogin, the end-session intent may open only a Chrome or Samsung custom tab.
     */
    fun startLogout(activity: Activity, errorCallBack: () -> Unit) {
        try {
            val request = buildLogoutRequest()
            val config = AppAuthConfiguration.Builder()
                .setBrowserMatcher(BrowserAllowList(VersionedBrowserMatcher.CHROME_CUSTOM_TAB, VersionedBrowserMatcher.SAMSUNG_CUSTOM_TAB))
                .build()
            authService?.dispose()
            authService = AuthorizationService(activity, config)
            val intent = authService?.getEndSessionRequestIntent(request)
            activity.startActivityForResult(intent, logoutRequestCode, null)
        } catch (e: ActivityNotFoundException) {
            errorCallBack.invoke()
        }
    }

    /**
     * With no session, each null is interpolated as the text "null", so the URIs become
     * "null/oauth" and "null/login".
     */
    private fun buildAuthRequest(clientId: String): AuthorizationRequest {
        val baseUrl = AppSession.getSessionOrNull()?.getBaseUrl()
        val authUrl = AppSession.getSessionOrNull()?.getAuthUrl()
        val redirectUri = AppSession.getSessionOrNull()?.getRedirectUri()
        val issuer = Uri.parse("$baseUrl/oauth")
        val authUri = Uri.parse("$authUrl/login")
        val tokUri = Uri.parse(redirectUri.toString())
        // AppAuth takes the authorization endpoint first and the token endpoint second, so the
        // code exchange in performTokenRequest posts to baseUrl/oauth.
        val serviceConfiguration = AuthorizationServiceConfiguration(authUri, issuer)
        val builder = AuthorizationRequest.Builder(
            serviceConfiguration,
            clientId,
            "code",
            tokUri
        )
            .setCodeVerifier(null)
            .setScope("openid profile")
            .setPrompt("login")
            .build()
        return builder
    }

    private fun buildLogoutRequest(): EndSessionRequest {
        var idToken = AppSession.getSessionOrNull()?.getRestController()?.getCredentialManager()?.getCredentials()?.tokenId
        // Without a stored id token, request a new access token and read the id token again
        if (idToken == null) {
            refreshSession {
                idToken = AppSession.getSessionOrNull()?.getRestController()?.getCredentialManager()?.getCredentials()?.tokenId
            }
        }
        val issuer = Uri.parse("${AppSession.getSessionOrNull()?.getBaseUrl()}/oauth")
        val authUri = Uri.parse("${AppSession.getSessionOrNull()?.getBaseUrl()}/v1/openid/logout")
        val tokUri = Uri.parse(AppSession.getSessionOrNull()?.getRedirectUri().toString())
        // The logout URL fills both the authorization and the end-session endpoint slots; the
        // end-session intent uses the last one.
        val serviceConfiguration =
            AuthorizationServiceConfiguration(authUri, issuer, null, authUri)
        val builder = EndSessionRequest.Builder(serviceConfiguration)
            .setIdTokenHint(idToken)
            .setPostLogoutRedirectUri(tokUri)
        return builder.build()
    }

    fun updateUser(user: User): Observable<User> =
        ApiProvider.getApi().patchUser(user)

    fun updateUserParams(params: HashMap<String, String>): Observable<User> =
        ApiProvider.getApi().patchUserSpecificParamsOnly(params)

    /**
     * The client token is requested first; createUser runs only after it emits, and the token
     * value itself is dropped.
     */
    fun signUp(
        name: String,
        email: String,
        password: String,
        agreedToPrivacyStatement: String
    ): Observable<User> {
        val params = HashMap<String, String>()
        params["name"] = name
        params["username"] = email
        params["password"] = password
        params["privacy_statement_accepted"] = agreedToPrivacyStatement

        return BaseAuthenticator().fetchClientToken()
            .flatMap { _: AuthTokenData -> ApiProvider.getApi().createUser(params) }

    }

    fun deleteAccount(): Completable =
        ApiProvider.getApi().deleteUser(ActiveState(2))


    /**
     * Converts AppAuth's TokenResponse into AuthTokenData and saves it into the session's
     * credential manager, turning the absolute expiry time into seconds remaining.
     */
    private fun storeTokenResponse(response: TokenResponse) {
        val accessToken = response.accessToken
        val refreshToken = response.refreshToken
        val tokenType = response.tokenType
        // Milliseconds from now to d, in whole seconds: a 90 500 ms difference gives 90. A null d
        // stores 0.
        val expiration = response.accessTokenExpirationTime?.let {
            val timeseconds = (it - Date().time)
            TimeUnit.MILLISECONDS.toSeconds(timeseconds).toInt()
        }
        val scope = response.scope
        val idToken = response.idToken
        val newToken = AuthTokenData(
            refreshToken,
            tokenType,
            accessToken,
            expiration ?: 0,
            scope,
            idToken
        )
        ApiProvider.getSession()
            .getRestController()
            .getCredentialManager()
            .save(newToken)
    }


    /**
     * Call with the AuthorizationResponse from the login redirect; on success the tokens are
     * stored before callback runs, and on failure sessions are cleared and callback is never
     * called.
     */
    fun performTokenRequest(
        context: Context,
        resp: AuthorizationResponse,
        clientAuth: ClientAuthentication,
        callback: (TokenResponse) -> Unit
    ) {
        authService?.dispose()
        // Built with AppAuth's default configuration, with no browser restriction.
        authService = AuthorizationService(context)
        authService?.performTokenRequest(resp.createTokenExchangeRequest(), clientAuth)
        { tokenResponse: TokenResponse?, authorizationException: AuthorizationException? ->
            if (tokenResponse != null) {
                storeTokenResponse(tokenResponse)
                callback.invoke(tokenResponse)
            } else {
                clearSessions()
                Log.e("Token send failed:", authorizationException.toString())
            }
        }
    }

    /**
     * Saves the user's id into the singleton RestController's credential manager as a side effect
     * and emits the same user.
     */
    fun loadCurrentUser(): Observable<User> =
        ApiProvider.getApi().fetchCurrentUser().map { user: User ->
            RestController
                .getInstance()
                .getCredentialManager()
                .saveUserId(user.id)
            user
        }

}
