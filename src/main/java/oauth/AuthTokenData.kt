package oauth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The token answer of the OAuth endpoint (also the JWT of the content and activity APIs, whose
 * token is kept as the access token). tokenId is the OpenID id token; expiresIn in seconds.
 */
class AuthTokenData(
    @Expose @SerializedName("refresh_token") var refreshToken: String? = null,
    @Expose @SerializedName("token_type") var tokenType: String? = null,
    @Expose @SerializedName("access_token") var accessToken: String? = null,
    @Expose @SerializedName("expires_in") var expiresIn: Int = 0,
    @Expose @SerializedName("scope") var scope: String? = null,
    @Expose @SerializedName("id_token") var tokenId: String? = null
) {
    fun setToken(token: String?) {
        accessToken = token
    }
}
