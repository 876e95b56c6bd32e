package com.privalio.ctkit.sdk.errorhandling

import app.login.ErrorType
import com.google.gson.JsonParser
import retrofit2.HttpException
import java.io.IOException

/**
 * Turns a failed call into a CTErrorProtocol: an HTTP error with the code of its JSON body (401
 * counts as an authentication error), a failed connection as no-internet. Anything else, and a
 * CTErrorProtocol itself, is returned unchanged.
 */
object ErrorMapper {
    const val NO_INTERNET = "ctkit.error.no-internet"

    @JvmStatic
    fun map(t: Throwable): Throwable = when (t) {
        is CTErrorProtocol -> t
        is HttpException -> fromHttp(t)
        is IOException -> CTErrorProtocol(ErrorType.NETWORK, NO_INTERNET, cause = t)
        else -> t
    }

    private fun fromHttp(e: HttpException): CTErrorProtocol {
        var code: String? = null
        var message: String? = null
        var correlationId: String? = null
        try {
            // Read from a copy of the buffered body, so that mapping the same error again gives the same code.
            val body = e.response()?.errorBody()?.source()?.let { it.request(Long.MAX_VALUE); it.buffer.clone().readUtf8() }
            val json = if (body.isNullOrBlank()) null else JsonParser.parseString(body).asJsonObject
            code = json?.get("code")?.takeIf { !it.isJsonNull }?.asString
            message = json?.get("message")?.takeIf { !it.isJsonNull }?.asString
            correlationId = json?.get("correlation_id")?.takeIf { !it.isJsonNull }?.asString
        } catch (ignored: Exception) {
        }
        val status = e.code()
        val type = if (status == 401) ErrorType.AUTH else ErrorType.API
        return CTErrorProtocol(type, code ?: "api.error.$status", status, correlationId, message ?: e.message(), e)
    }
}
