/*
 * Builds the app's single OkHttp client and Retrofit instance, and holds the authentication
 * session. Construction runs in a fixed order. A first client is built, then device or token
 * headers are loaded into the shared HeaderInterceptor. A debuggable app then gets a rebuilt
 * client that also logs bodies. Retrofit is created last so it wraps whichever client is final.
 * The companion keeps one instance, which must be registered with init before getInstance is
 * called.
 */
package app.network

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.os.ConfigurationCompat
import api.ApiProvider
import app.auth.TokenStore
import app.network.auth.ResponseInterceptor
import app.network.auth.TokenAuthenticator
import okhttp3.logging.HttpLoggingInterceptor
import auth.AuthSource
import auth.BaseAuthenticator
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.ConnectionPool
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Protocol
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.NetworkLogInterceptor
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

open class RestController(private val credentialManager: TokenStore, private val baseUrl: String, private val context: Context?) {

    private var session: AuthSource? = null

    private val logLevel = HttpLoggingInterceptor.Level.BODY
    private val headerInterceptor: HeaderInterceptor = HeaderInterceptor()
    private val requestInterceptor: NetworkLogInterceptor = NetworkLogInterceptor()
    private val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().apply { level = logLevel }
    private val responseInterceptor: ResponseInterceptor = ResponseInterceptor()
    private val cookieJar: CookieJar = InMemoryCookieJar()
    private val authenticator: TokenAuthenticator = TokenAuthenticator(this)
    private val gson: Gson = GsonBuilder().create()

    private var httpClient: OkHttpClient
    private val retrofit: Retrofit
    private val isDebuggable: Boolean

    init {

        // A pool of zero idle connections with a one-nanosecond keep-alive keeps no connection for
        // reuse between calls, and only HTTP/1.1 is offered.
        httpClient = OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectionPool(ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                .protocols(listOf(Protocol.HTTP_1_1))
                .cookieJar(cookieJar)
                .addInterceptor(headerInterceptor)
                .addInterceptor(requestInterceptor)
                .addInterceptor(responseInterceptor)
                .authenticator(authenticator)
                .build()
        // Without a context or its application info, the app counts as not debuggable and the
        // logging interceptor is never added.
        isDebuggable = context != null && context.applicationInfo != null && context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        // If we have tokens, create signed header. Otherwise create unsigned header
        ApiProvider.getInstance()?.let { apiProvider ->
            apiProvider.originalUri?.let {
                addTokenHeaders()
            } ?: run {
                addDeviceHeaders()
            }
        } ?: run {
            addDeviceHeaders()
        }

        // The same interceptor instances are reused, so headers added above still apply. The
        // logging interceptor is added last and so sees requests after the earlier interceptors
        // have changed them.
        if (isDebuggable) {
            httpClient = OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectionPool(ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                    .protocols(listOf(Protocol.HTTP_1_1))
                    .cookieJar(cookieJar)
                    .addInterceptor(headerInterceptor)
                    .addInterceptor(requestInterceptor)
                    .addInterceptor(responseInterceptor)
                    .authenticator(authenticator)
                    .addInterceptor(loggingInterceptor)
                    .build()
        }

        // buildRetrofit reads httpClient, so it must run after the debug rebuild.
        retrofit = buildRetrofit()
    }

    private fun addDeviceHeaders() {
        // Get the package info
        var appIdentifier: String = context?.packageName ?: "unknown"
        // Version and build stay "-1" when there is no context or the package cannot be found.
        var appVersion = "-1"
        var appBuild = "-1"
        try {
            val packageInfo = context?.packageManager?.getPackageInfo(appIdentifier, 0)
            if (packageInfo != null) {
                appBuild = PackageInfoCompat.getLongVersionCode(packageInfo).toString()
                appVersion = packageInfo.versionName ?: "-1"
                appIdentifier = packageInfo.packageName ?: "unknown"
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        // Add the device headers
        headerInterceptor.addHeader("X-Device-Platform", "android")
        headerInterceptor.addHeader("X-Device-Platform-Version", Build.VERSION.SDK_INT.toString())
        headerInterceptor.addHeader("X-Device-Model", Build.MANUFACTURER + " " + Build.MODEL)

        // Language headers
        try {
            // The app language comes from the first locale of the system configuration, while
            // X-Device-Language uses the JVM default locale. A runtime exception here only omits
            // this one header.
            val locale: Locale? = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
            if (locale != null) {
                headerInterceptor.addHeader("X-Device-App-Language", locale.language)
            }
        } catch (ignored: RuntimeException) {
        }
        headerInterceptor.addHeader("X-Device-Language", Locale.getDefault().language)

        // App headers
        headerInterceptor.addHeader("X-Device-App-Identifier", appIdentifier)
        headerInterceptor.addHeader("X-Device-App-Version", appVersion)
        headerInterceptor.addHeader("X-Device-App-Build", appBuild)

        // Timezone
        headerInterceptor.addHeader("X-Device-Timezone", TimeZone.getDefault().id)
    }

    /**
     * @return Retrofit object
     */
    private fun buildRetrofit(): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(getGson()))
            .client(httpClient)
            .build()

    /**
     * Add signed http headers
     */
    private fun addTokenHeaders() {
        this.addDeviceHeaders()
        ApiProvider.getInstance()?.let { apiProvider ->
            apiProvider.originalUri?.let { originalUri ->
                headerInterceptor.addHeader("X-Original-URI", originalUri)
            }
        }
        headerInterceptor.addHeader("X-Token-Lifetime", "600")
    }

    fun getContext(): Context? {
        return context
    }

    fun getCredentialManager(): TokenStore {
        return credentialManager
    }

    /**
     * A BaseAuthenticator is created on the first call when no session is set, and
     * setSession(null) makes the next call create a fresh one.
     */
    fun getSession(): AuthSource {
        if (session == null) {
            session = BaseAuthenticator()
        }
        return session as AuthSource
    }

    /**
     * Subclasses can override this, but buildRetrofit calls it during construction, so an override
     * runs before the subclass's own fields are initialized.
     */
    protected open fun getGson(): Gson {
        return gson
    }

    fun getHeaderInterceptor(): HeaderInterceptor {
        return headerInterceptor
    }

    /**
     * Create class from service
     */
    fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }

    fun setSession(session: AuthSource?) {
        this.session = session
    }

    companion object {

        private var instance: RestController? = null

        fun getInstance(): RestController {
            // Throws until init has stored an instance, and each init call replaces the earlier
            // instance.
            return instance ?: throw RuntimeException("Restcontroller not initialized, use init function before calling getInstance()")
        }

        val isInitialized: Boolean
            get() = instance != null

        fun init(restController: RestController) {
            instance = restController
        }
    }

}
