/*
 * Serializes an imei, format defaults and an optional tracker and device to JSON through Gson.
 */
package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only imei lacks a default, so callers must supply it.
 */
data class CTPhoneRide(

    @Expose
    @SerializedName("version")
    var version: Int = 2,

    @Expose
    @SerializedName("imei")
    var imei: Long,


    @Expose
    @SerializedName("ttype")
    var tType: String = "CT",


    @Expose
    @SerializedName("pver")
    var phoneVersion: String = "1.0",


    @Expose
    @SerializedName("tracker")
    var tracker: Tracker? = null,


    @Expose
    @SerializedName("device")
    var device: CTBleDevice? = null

)
