/*
 * Holds OAuth2 tokens, client id and secret and expiry dates; open token fields let subclasses
 * supply their own getters.
 */
package app.auth

import java.util.Date

/**
 * OAuth2 credentials
 */
open class Credentials {
    open var tokenType = "Bearer"
    open var accessToken: String? = null
    open var refreshToken: String? = null
    var clientId: String? = null
    var clientSecret: String? = null

    open var expireDate: Date? = null
    open var refreshExpireDate: Date? = null

    open var tokenId: String? = null
}
