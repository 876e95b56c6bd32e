package com.privalio.ctkit.sdk.data.pagination

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Paging of a list answer: offset and limit of the page, total number of records. */
data class CTMeta(
    @Expose @SerializedName("offset") val offset: Int = 0,
    @Expose @SerializedName("limit") val limit: Int = 0,
    @Expose @SerializedName("total_records") val totalRecords: Int = 0
)
