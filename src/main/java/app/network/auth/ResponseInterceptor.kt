package app.network.auth

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Gives every failed call a JSON error body with a code, as ErrorMapper reads it: a failure that
 * arrives without one (a proxy's page, an empty body) gets {"code":"api.error.<status>"}.
 */
class ResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful || response.body?.contentType()?.subtype == "json") return response
        response.close()
        val json = "{\"code\":\"api.error.${response.code}\"}"
        return response.newBuilder().body(json.toResponseBody("application/json".toMediaType())).build()
    }
}
