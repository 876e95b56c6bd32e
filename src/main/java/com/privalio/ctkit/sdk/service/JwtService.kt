/*
 * Requests content and activity-center JWTs and wraps the token entry of each response map in a
 * new AuthTokenData.
 */
package com.privalio.ctkit.sdk.service

import io.reactivex.Observable
import auth.AuthTokenData
import api.ApiProvider

class JwtService {

    fun fetchContentJwt() : Observable<AuthTokenData> {
        return ApiProvider.api().jwtForContent.map { map ->
            val tokenData = AuthTokenData()
            // A missing key yields a null token; a non-string value throws a ClassCastException,
            // which the stream signals as an error.
            tokenData.setToken(map["token"] as String?)
            tokenData
        }
    }

    fun fetchActivityCenterJwt() : Observable<AuthTokenData> {
        return ApiProvider.api().jwtForActivityCenter.map { map ->
            val tokenData = AuthTokenData()
            tokenData.setToken(map["token"] as String?)
            tokenData
        }
    }
}
