/*
 * Maps snake_case subscription JSON to dates, flags, insurance, a logo URL and a SubscriptionType
 * read from product_type_id.
 */
package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Date

import types.SubscriptionType

/**
 * No property has a default, so all seven must be passed; type is the only non-nullable one.
 */
data class CTSubscriptionModel(

    @Expose
    @SerializedName("start_date")
    var startDate: Date?,

    @Expose
    @SerializedName("end_date")
    var endDate: Date?,


    @Expose
    @SerializedName("cancelled")
    var cancelled: Boolean?,


    @Expose
    @SerializedName("product_type_id")
    var type: SubscriptionType,

    @Expose
    @SerializedName("insurance")
    var insurance: Insurance?,

    @Expose
    @SerializedName("logo_url")
    var logoUrl: String?,

    @Expose
    @SerializedName("active")
    var active: Boolean?

)
