package app.token

/** The OAuth token answer; one class, see oauth.AuthTokenData. */
typealias AuthTokenData = oauth.AuthTokenData
