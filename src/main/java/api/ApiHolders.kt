package api

import app.auth.DefaultTokenStore
import app.auth.TokenStore
import app.network.RestController
import auth.CredentialAuthenticator
import com.privalio.ctkit.sdk.calls.CntRestCalls

/**
 * An API reached with its own token: it starts with the user's access token and, when that is
 * refused, fetches its JWT (the activity centre's when preferRemote, else the content API's).
 */
class JwtSession(private val preferRemote: Boolean) {
    private val store by lazy { DefaultTokenStore() }
    private val calls: CntRestCalls by lazy {
        val controller = RestController(store, ApiProvider.baseUrl(), ApiProvider.holder.get().context)
        controller.setSession(CredentialAuthenticator(store, preferRemote))
        controller.createService(CntRestCalls::class.java)
    }

    fun getStore(): TokenStore = store

    fun api(): CntRestCalls = calls
}

/** The activity centre's API. */
object CacheSession {
    private var session = JwtSession(true)

    fun getInstance(): JwtSession = session
    fun api(): CntRestCalls = session.api()
    fun reset() {
        session = JwtSession(true)
    }
}

/** The content (CMS) API. */
object ContentApiHolder {
    private var session = JwtSession(false)

    fun getInstance(): JwtSession = session
    fun service(): CntRestCalls = session.api()
    fun reset() {
        session = JwtSession(false)
    }
}

/** The insurance API: the subscriptions of the signed-in user's bikes. */
object InsuranceApiHolder {
    fun isAvailable(): Boolean = ApiProvider.currentUserId > 0
    fun userId(): Int = ApiProvider.currentUserId
    fun service(): CntRestCalls = ApiProvider.getApi()
}

/** The subscription API (subscriptions by IMEI). */
object SubscriptionApi {
    fun api(): CntRestCalls = ApiProvider.getApi()
}
