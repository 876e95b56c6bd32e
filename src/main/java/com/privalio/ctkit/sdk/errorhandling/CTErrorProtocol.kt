package com.privalio.ctkit.sdk.errorhandling

import app.login.ErrorType

/**
 * An error of the backend or the network, as ErrorMapper makes it: code is the backend's error
 * code (api.error.<status>.<reason>) or ctkit.error.no-internet.
 */
class CTErrorProtocol(
    val type: ErrorType,
    val code: String?,
    val status: Int = 0,
    val correlationId: String? = null,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message ?: code, cause) {
    fun code(): String? = code
}
