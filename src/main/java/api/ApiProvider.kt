package api

import account.AccountStore
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.preference.PreferenceManager
import app.auth.InMemoryTokenStore
import app.auth.PrefsTokenStore
import app.auth.TokenStore
import app.network.RestController
import com.privalio.ctkit.sdk.calls.CntRestCalls
import java.util.concurrent.atomic.AtomicReference

/**
 * The SDK's entry to the backend. The backend's address is a setting: the system property
 * ctkit.base_url (or the default preference of that name), e.g. http://127.0.0.1:8080/. The OAuth
 * client is ctkit.client_id / ctkit.client_secret (defaults "ctkit-android" and ""); the OAuth
 * sign-in server of the browser sign-in is ctkit.auth_url (default the backend's address). The session
 * (token store, RestController, REST calls) is made by init(context), which starts afresh, or on
 * first use; it also tells AccountStore the backend's address and the signed-in credentials.
 */
object ApiProvider {
    const val BASE_URL = "ctkit.base_url"
    const val CLIENT_ID = "ctkit.client_id"
    const val CLIENT_SECRET = "ctkit.client_secret"
    const val REGION = "ctkit.region"
    const val AUTH_URL = "ctkit.auth_url"
    const val REDIRECT_URI = "com.privalio:/oauth2redirect"

    class Environment(val context: Context?)

    @JvmField
    val holder = AtomicReference(Environment(null))
    val sessionFactory = SessionFactory

    /** Sent as X-Original-URI with signed headers when set. */
    var originalUri: String? = null

    /** The signed-in user's id, -1 while unknown. */
    var currentUserId = -1

    private var session: Session? = null

    @JvmStatic
    fun init(context: Context?) {
        holder.set(Environment(context?.applicationContext))
        reset()
        sessionOrNull()
    }

    /** Drops the session and the JWT sessions; the next call makes new ones. */
    @Synchronized
    fun reset() {
        session = null
        currentUserId = -1
        CacheSession.reset()
        ContentApiHolder.reset()
    }

    fun getInstance(): ApiProvider? = this

    /** The call form app.api.ApiProvider.instance.client().config().region() (SubscriptionNavigator). */
    @get:JvmName("instanceValue")
    val instance: ApiProvider get() = this
    fun client(): ApiProvider = this
    fun config(): ApiProvider = this

    /** The backend's region as the web pages take it: the setting ctkit.region, default "eu". */
    fun region(): String = System.getProperty(REGION, "eu")

    fun baseUrl(): String {
        val context = holder.get().context
        val url = System.getProperty(BASE_URL)
            ?: context?.let { PreferenceManager.getDefaultSharedPreferences(it).getString(BASE_URL, null) }
            ?: throw IllegalStateException("No backend address: set the setting $BASE_URL")
        return if (url.endsWith("/")) url else "$url/"
    }

    @Synchronized
    fun getSession(): Session = session ?: createSession().also { session = it }

    fun hasSession(): Boolean = session != null

    fun sessionOrNull(): Session? = try {
        getSession()
    } catch (e: IllegalStateException) {
        null
    }

    private fun createSession(): Session {
        val context = holder.get().context
        val url = baseUrl()
        val clientId = System.getProperty(CLIENT_ID, "ctkit-android")
        val clientSecret = System.getProperty(CLIENT_SECRET, "")
        val store: TokenStore = if (context != null) {
            currentUserId = context.getSharedPreferences("nl.ctkit.oauth", Context.MODE_PRIVATE).getInt("nl.ctkit.currentUserId", -1)
            PrefsTokenStore(context).apply { setClient(clientId, clientSecret) }
        } else {
            InMemoryTokenStore().apply { getCredentials().clientId = clientId; getCredentials().clientSecret = clientSecret }
        }
        val controller = RestController(store, url, context)
        RestController.init(controller)
        AccountStore.credentialsSource = { store.getCredentials().takeIf { it.refreshToken != null } }
        AccountStore.instance?.config?.baseUrl = url.removeSuffix("/")
        val auth = System.getProperty(AUTH_URL) ?: url.removeSuffix("/")
        return Session(auth, auth, REDIRECT_URI, controller)
    }

    fun getTokenStore(): TokenStore = getSession().getRestController().getCredentialManager()

    val ctRestCalls: CntRestCalls
        get() = getSession().calls

    fun api(): CntRestCalls = ctRestCalls

    fun getApi(): CntRestCalls = ctRestCalls

    /** True when the phone has a network with internet access. */
    fun isOnline(): Boolean {
        val manager = holder.get().context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.getNetworkCapabilities(manager.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
}

/** Hands out the provider of the running session, if there is one. */
object SessionFactory {
    fun getApiProvider(): ApiProvider? = if (ApiProvider.hasSession()) ApiProvider else null
}

/** One session with the backend: its addresses and the RestController that calls it. */
class Session(
    private val baseUrl: String,
    private val authUrl: String,
    private val redirectUri: String,
    private val restController: RestController
) {
    val calls: CntRestCalls = restController.createService(CntRestCalls::class.java)

    fun getBaseUrl(): String = baseUrl.removeSuffix("/")
    fun getAuthUrl(): String = authUrl
    fun getRedirectUri(): String = redirectUri
    fun getRestController(): RestController = restController
}
