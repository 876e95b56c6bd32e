package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A CMS item as the content API returns it: its content is a JSON text (see ContentMapper). */
data class CTContentResponseModel(@Expose @SerializedName("content") val content: String = "")

/** Parsed content: a main body and optional slides. */
data class CTContentModel(
    @Expose @SerializedName("body") val body: CTContentBody? = null,
    @Expose @SerializedName("pages") val pages: List<CTContentBody> = emptyList()
)

data class CTContentBody(
    @Expose @SerializedName("title") val title: String? = null,
    @Expose @SerializedName("body") val body: String? = null,
    @Expose @SerializedName("image") val image: String? = null
)
