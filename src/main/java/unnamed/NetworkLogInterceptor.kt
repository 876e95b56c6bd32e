/*
 * Blocks outgoing requests when the active network lacks internet capability, and reports failed
 * requests as a local broadcast. Every request is checked first for connectivity. While
 * offlineAllowed is false, an offline request is logged and fails with an IOException instead of
 * being sent. Responses outside 2xx are returned unchanged but broadcast, except 401. Both the
 * connectivity check and the broadcast need the context from ApiProvider.holder; without it the
 * network counts as unavailable and nothing is broadcast.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import api.ApiProvider

class NetworkLogInterceptor : Interceptor {
    private var offlineAllowed = false

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!isNetworkAvailable() && !offlineAllowed) {
            logFailure(request)
            // The exception has no message, and OkHttp callers see it as an ordinary network
            // failure.
            throw IOException()
        }

        val response = chain.proceed(request)

        if (response.code in 200..299) {
            return response
        }

        // For example, a 500 is broadcast and still returned, a 401 is returned silently, and a
        // 204 already returned above.
        if (response.code != 401) {
            logFailure(request, response)
        }

        return response

    }

    /**
     * The broadcast carries the URL, the uppercased method, and either the response's toString()
     * or "no internet connection" when there is no response.
     */
    private fun logFailure(request: Request, response: Response? = null) {
        val intent = Intent("com.privalio.LOG_ERROR_REQUEST_MESSAGE")
        intent.putExtra("url", request.url.toString())
        intent.putExtra("method", request.method.uppercase())
        response?.let {
            intent.putExtra("data", it.toString())
        } ?: kotlin.run {
            intent.putExtra("data", "no internet connection")
        }
        ApiProvider.holder.get().context?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
    }

    /**
     * Only NET_CAPABILITY_INTERNET is checked, not validation. No active network gives null
     * capabilities, and therefore false.
     */
    private fun isNetworkAvailable(): Boolean {
        ApiProvider.holder.get().context?.let {
            val connectivityManager = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        } ?: run {
            return false
        }
    }
}
