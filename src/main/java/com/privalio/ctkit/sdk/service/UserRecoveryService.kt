/*
 * Requests account recovery for an email address and, on each response, emits that same email
 * instead of the response body.
 */
package com.privalio.ctkit.sdk.service

import io.reactivex.Observable
import java.util.HashMap
import api.ApiProvider

class UserRecoveryService {

    fun recoverUserEmail(email: String) : Observable<String> {
        val body = HashMap<String, String>()
        body["email"] = email
        return ApiProvider.api()
            .recoverUser(body)
            .map { email }
    }
}
