/*
 * Gson model for one list filter, holding only its "type" value.
 */
package com.privalio.ctkit.sdk.data.pagination

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CTFilter {
    @SerializedName("type")
    @Expose
    lateinit var type: String
}
