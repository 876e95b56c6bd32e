/*
 * Generic Gson wrapper for list replies, carrying metadata, the applied filters and order clauses,
 * and a payload of type T.
 */
package com.privalio.ctkit.sdk.data.pagination

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Envelope<T : Any> {
    @SerializedName("meta")
    @Expose
    lateinit var meta: CTMeta
    @SerializedName("filers")
    @Expose
    lateinit var filters: List<CTFilter>
    @SerializedName("order_clauses")
    @Expose
    lateinit var orderClauses: List<CTOrderClause>
    /**
     * Services read this directly. If the reply gave no value, access throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("data")
    @Expose
    lateinit var data: T
}
