package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The service's status page: [status].indicator is "none" while all systems work. */
data class SystemStatus(@Expose @SerializedName("status") val status: Indicator = Indicator()) {
    data class Indicator(
        @Expose @SerializedName("indicator") val indicator: String? = null,
        @Expose @SerializedName("description") val description: String? = null
    )
}
