/*
 * Wraps one subscription under the JSON key status, which stays null when the key is absent.
 */
package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CTNewSubscriptionWrapperModel(
    @Expose
    @SerializedName("status")
    val status: CTNewSubscriptionModel? = null
)
