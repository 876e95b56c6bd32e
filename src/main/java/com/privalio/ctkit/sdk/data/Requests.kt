package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Body of a soft delete: active_state 2 marks a record as removed. */
data class ActiveState(@Expose @SerializedName("active_state") val activeState: Int)

/** Body of a support request for a bike that cannot be registered with its activation code. */
data class SupportRequest(@Expose @SerializedName("activation_code") val activationCode: String)

/** A file the backend stored; downloadUrl is where it can be fetched. */
data class UploadedFile(
    @Expose @SerializedName("id") val id: Int = 0,
    @Expose @SerializedName("file_name") val fileName: String? = null,
    @Expose @SerializedName("download_url") val downloadUrl: String? = null
)

/** A token handed out by the session API (for the web shop). */
class TokenData(@Expose @SerializedName("token") private val token: String? = null) {
    fun getToken(): String? = token
}
