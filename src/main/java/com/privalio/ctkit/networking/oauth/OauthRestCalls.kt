/*
 * Declares the token requests as Retrofit calls, each a form-encoded POST to oauth/token that
 * answers AuthTokenData. The caller supplies the client credentials and, except in the social
 * call, the grant type.
 */
package com.privalio.ctkit.networking.oauth

import app.token.AuthTokenData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The OAuth token endpoint: password, refresh_token, client_credentials and social grants. */
interface OauthRestCalls {
    /**
     * Sends refresh_token in place of user credentials.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun getAccessTokenFromRefreshToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String
    ): Observable<AuthTokenData>

    /**
     * Shares its name with the next call, and Kotlin picks between them by argument count: here
     * three fields and no user.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun getAccessToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String
    ): Observable<AuthTokenData>

    @FormUrlEncoded
    @POST("oauth/token")
    fun getAccessToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("grant_type") grantType: String
    ): Observable<AuthTokenData>

    /**
     * grant_type is fixed in the URL's query string rather than sent as a form field.
     */
    @FormUrlEncoded
    @POST("oauth/token?grant_type=social")
    fun getAccessTokenFromGoogle(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("token") token: String,
        @Field("provider") provider: String
    ): Observable<AuthTokenData>
}

/** The identity server takes the same token calls. */
typealias IdsRestCalls = OauthRestCalls
