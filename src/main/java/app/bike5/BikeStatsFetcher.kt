/*
 * Reads a fixed set of bike information characteristics over BLE and publishes their decoded
 * values as one string map. fetchStats clears the shared cache and starts one read per entry in
 * characteristics. Each successful read decodes its bytes with the first parameter's format and
 * stores the result under that parameter's key. Once the cache holds as many entries as there are
 * characteristics, a copy goes out through the behavior subject. A fetch therefore publishes only
 * after each of its reads has stored a value.
 */
package app.bike5

import android.util.Log
import android.util.Range
import app.ble.BleManager
import client.BleClient
import gatt.codec.ByteDecoder
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import bike.BikeField
import format.ValueFormat
import characteristic.Characteristic
import characteristic.CharacteristicParameter
import java.util.UUID

object BikeStatsFetcher {

    /**
     * Taken once when the object initializes; fetchStats checks its connected state and reads
     * every characteristic through it.
     */
    private val connection = BleClient.bleManager()
    /**
     * Keyed by each parameter's key string. A copy is emitted, so a later fetch does not change
     * what subscribers already received.
     */
    private var statsCache = hashMapOf<String, String>()
    /**
     * A BehaviorSubject replays its most recent map to each new subscriber, so a subscriber that
     * arrives after a fetch still gets the last complete set.
     */
    private var statsSubject = io.reactivex.subjects.BehaviorSubject.create<HashMap<String, String>>()

    /**
     * Returns the subject itself rather than an Observable view, so callers can also push values
     * into it.
     */
    fun getStatsSubject() = statsSubject

    fun fetchStats() {

        // Only an explicit "not connected" skips the read; an unknown state still tries
        if (connection.getConnected() == false) {
            return
        }

        // Cleared first so the size check below counts only values stored since this call; without
        // it, entries left from an earlier fetch would let the count reach the total before the
        // new reads finish.
        statsCache.clear()

        // All reads start together rather than one after another, so they can complete in any
        // order; the size check, not the loop order, decides when to publish.
        characteristics.forEach { characteristic ->

            connection.readCharacteristic(characteristic.uuid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                ?.subscribe({

                    Log.d(it.toString(), "readstats")

                    // If there is no first parameter or it has no format, nothing is stored for
                    // this characteristic, and the size check can never pass for this fetch.
                    characteristic.parameters.firstOrNull()?.format?.let { valueFormat ->
                        statsCache[characteristic.parameters.firstOrNull()?.key.toString()] = ByteDecoder.decodeValue(valueFormat, it)

                        // Publish once every characteristic has delivered its value
                        if (statsCache.size == characteristics.size) {
                            // Keys must differ across characteristics: two entries sharing a key
                            // would overwrite each other, and the cache would then stay below the
                            // count of characteristics.
                            statsSubject.onNext(HashMap(statsCache))
                        }
                    }
                }) {
                    // Only disconnects are forwarded to the manager's error subject; any other
                    // failure is just logged. Either way that value stays missing, so this fetch
                    // does not publish.
                    if (it is BleDisconnectedException) {
                        BleClient.bleManager().errorSubject.onNext(it)
                    }
                    Log.e("stats fetch error", "", it)
                }?.let { disposable ->
                    BleManager.getInstance()?.add(disposable)
                }
        }
    }

    /**
     * Ten entries, each with exactly one parameter, which fits fetchStats reading only the first
     * parameter. The list size of ten is also the number of stored values needed before a map is
     * published.
     */
    private var characteristics: List<Characteristic> = listOf(
        Characteristic(
            "bikeType",
            UUID.fromString("003065A4-1021-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 14),
                    ValueFormat.ASCII,
                    BikeField.bikeType
                )
            )
        ),
        Characteristic(
            "bikeSerialNumber",
            UUID.fromString("003065A4-1022-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 29),
                    ValueFormat.ASCII,
                    BikeField.bikeSerialNumber
                )
            )
        ),

        Characteristic(
            "batterySerialNumber",
            UUID.fromString("003065A4-1023-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 29),
                    ValueFormat.ASCII,
                    BikeField.batterySerialNumber
                )
            )
        ),

        Characteristic(
            "bikeSoftwareVersion",
            UUID.fromString("003065A4-1024-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 14),
                    ValueFormat.ASCII,
                    BikeField.bikeSoftwareVersion
                )
            )
        ),

        Characteristic(
            "controllerSoftwareVersion",
            UUID.fromString("003065A4-1025-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 14),
                    ValueFormat.ASCII,
                    BikeField.controllerSoftwareVersion
                )
            )
        ),

        Characteristic(
            "displaySoftwareVersion",
            UUID.fromString("003065A4-1026-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 14),
                    ValueFormat.ASCII,
                    BikeField.displaySoftwareVersion
                )
            )
        ),

        Characteristic(
            "bikeDesignCapacity",
            UUID.fromString("003065A4-1027-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 1),
                    ValueFormat.INT16,
                    BikeField.bikeDesignCapacity
                )
            )
        ),

        Characteristic(
            "wheelDiameter",
            UUID.fromString("003065A4-1028-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 1),
                    ValueFormat.INT16,
                    BikeField.wheelDiameter
                )
            )
        ),

        Characteristic(
            "bleVersion",
            UUID.fromString("003065A4-1029-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 14),
                    ValueFormat.ASCII,
                    BikeField.bleVersion
                )
            )
        ),

        Characteristic(
            "airVersion",
            UUID.fromString("003065A4-1030-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 14),
                    ValueFormat.ASCII,
                    BikeField.airVersion
                )
            )
        )
    )
}
