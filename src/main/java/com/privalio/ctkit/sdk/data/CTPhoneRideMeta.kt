/*
 * Maps the active_time and error_mask JSON integers; both are constructor arguments without
 * defaults, though null is allowed.
 */
package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CTPhoneRideMeta(

    @Expose
    @SerializedName("active_time")
    var activeTime: Int?,

    @Expose
    @SerializedName("error_mask")
    var errorMask: Int?

)
