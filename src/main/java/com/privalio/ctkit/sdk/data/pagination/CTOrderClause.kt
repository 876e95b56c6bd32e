/*
 * Gson model for one sort rule: a field name from "fieldname" and its direction from "order".
 */
package com.privalio.ctkit.sdk.data.pagination

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CTOrderClause {
    @SerializedName("fieldname")
    @Expose
    lateinit var fieldName: String

    @SerializedName("order")
    @Expose
    lateinit var order: String
}
