/*
 * Copies a mutable header set, which starts with accept set to application/json, onto every
 * request that passes through.
 */
package app.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that appends Http headers to all calls
 */
class HeaderInterceptor : Interceptor {
    private val headers = HashMap<String, String>()

    init {
        headers["accept"] = "application/json"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // Copying under the lock lets the loop run while addHeader writes from another thread, and
        // builder.header replaces any same-named header already on the request.
        val snapshot = synchronized(headers) { HashMap(headers) }
        for ((key, value) in snapshot) {
            builder.header(key, value)
        }
        return chain.proceed(builder.build())
    }

    fun addHeader(key: String, value: String) {
        synchronized(headers) { headers[key] = value }
    }
}
