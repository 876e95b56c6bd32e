// Stand-in for Mapbox Common (com.mapbox.common, part of the Mapbox Maps SDK v11), not served by Maven Central.
package com.mapbox.common

fun interface Cancelable {
    fun cancel()
}

object MapboxOptions {
    private var accessToken: String? = null

    fun setAccessToken(token: String) {
        accessToken = token
    }
}
