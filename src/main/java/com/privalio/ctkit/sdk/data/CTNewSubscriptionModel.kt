/*
 * Carries a subscription's JSON fields through Gson, and can link to a following subscription of
 * the same shape.
 */
package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * Every property defaults to null, and next nests another instance, so the chain ends at the first
 * null next.
 */
data class CTNewSubscriptionModel(

    @Expose
    @SerializedName("id")
    val id: String? = null,

    @Expose
    @SerializedName("feature")
    val feature: String? = null,

    @Expose
    @SerializedName("startDate")
    val startDate: Date? = null,

    @Expose
    @SerializedName("endDate")
    val endDate: Date? = null,


    @Expose
    @SerializedName("cancelDate")
    val cancelDate: Date? = null,


    @Expose
    @SerializedName("next")
    val next: CTNewSubscriptionModel? = null,


    @Expose
    @SerializedName("imei")
    var imei: String? = null,


)
