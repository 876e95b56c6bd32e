package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult

/** What the phone, acting as the bike's tracker, reports: fix, cell, bike signal and battery. */
data class Tracker(
    @Expose @SerializedName("location") val location: TrackerLocation? = null,
    @Expose @SerializedName("gsm") val gsm: TrackerGsm? = null,
    @Expose @SerializedName("rssi") val rssi: Int? = null,
    @Expose @SerializedName("battery") val battery: Int? = null
)

/** A fix: altitude in m, bearing in degrees, accuracy in steps of 5 m, speed in km/h. */
data class TrackerLocation(
    @Expose @SerializedName("alt") val alt: Int = 0,
    @Expose @SerializedName("bearing") val bearing: Int = 0,
    @Expose @SerializedName("acc") val acc: Int = 0,
    @Expose @SerializedName("speed") val speed: Int = 0,
    @Expose @SerializedName("geo") val trackerGeo: TrackerGeo? = null
)

/** GeoJSON order: longitude, then latitude. */
data class TrackerGeo(@Expose @SerializedName("coordinates") val coordinates: Array<Float> = arrayOf())

data class TrackerGsm(
    @Expose @SerializedName("cid") val cid: Int? = null,
    @Expose @SerializedName("lac") val lac: Int? = null,
    @Expose @SerializedName("mcc") val mcc: Int? = null,
    @Expose @SerializedName("mnc") val mnc: Int? = null
)

/** The bike's Bluetooth device as last seen by the phone. */
data class CTBleDevice(
    @Expose @SerializedName("mac") val mac: String? = null,
    @Expose @SerializedName("name") val name: String? = null,
    @Expose @SerializedName("rssi") val rssi: Int? = null
) {
    constructor(scanResult: ScanResult?, device: RxBleDevice?) : this(
        (device ?: scanResult?.bleDevice)?.macAddress,
        (device ?: scanResult?.bleDevice)?.name,
        scanResult?.rssi
    )
}
