/*
 * Turns BLE notifications from four bike characteristics into string maps and publishes them to
 * subscribers. Each refresh method clears its value map and disposes its previous subscription. It
 * then subscribes to the notification stream for one entry of services, slices every incoming byte
 * array by that entry's parameter ranges, decodes each slice with ByteDecoder and stores it under
 * the field name. Once the map holds as many keys as the characteristic has parameters, a copy
 * goes out on the matching BehaviorSubject, with decoding and publishing run on the Android main
 * thread.
 */
package app.bike5

import android.util.Log
import android.util.Range
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import app.client.CtBle
import j5.BikeField
import app.ble.BleManager
import m5.ValueFormat
import n5.Characteristic
import n5.CharacteristicParameter
import gatt.codec.ByteDecoder
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.Disposable
import java.util.HashMap
import java.util.UUID

/**
 * A singleton, so the subjects, value maps and subscriptions below are shared by every caller in
 * the process.
 */
object BikeInfoRepository {

    /**
     * Fetched once when the object is first initialised and used only for the connection checks;
     * the error handlers call CtBle.getInstance2() again instead.
     */
    private val bleClient = CtBle.getInstance2()

    /**
     * Positions matter: refreshBikeInfo reads index 0, refreshLocationInfo 1, refreshBatteryInfo 2
     * and refreshMotorInfo 3, so reordering this list makes a method decode with the wrong layout.
     * Ranges are inclusive byte offsets, so a notification must be at least the last upper bound
     * plus one bytes long: 19 bytes for bike, 12 for location, 21 for battery and 13 for motor.
     */
    private val services: List<Characteristic> = listOf(
        Characteristic(
            "bikeInformation",
            UUID.fromString("003065A4-1051-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(Range(0, 0), ValueFormat.INT8, BikeField.bikeStatus),
                CharacteristicParameter(Range(1, 2), ValueFormat.UINT16, BikeField.bikeSpeed),
                CharacteristicParameter(Range(3, 4), ValueFormat.UINT16, BikeField.bikeRange),
                CharacteristicParameter(Range(5, 8), ValueFormat.UINT32, BikeField.bikeOdometer),
                CharacteristicParameter(Range(9, 12), ValueFormat.UINT32, BikeField.bikeBatterySOC),
                CharacteristicParameter(
                    Range(13, 14),
                    ValueFormat.UINT16,
                    BikeField.bikeBatterySOCPercentage
                ),
                CharacteristicParameter(
                    Range(15, 15),
                    ValueFormat.INT8,
                    BikeField.bikeSupportMode
                ),
                CharacteristicParameter(
                    Range(16, 16),
                    ValueFormat.INT8,
                    BikeField.bikeLightStatus
                ),
                CharacteristicParameter(
                    Range(17, 17),
                    ValueFormat.INT8,
                    BikeField.erlLockStatus
                ),
                CharacteristicParameter(
                    Range(18, 18),
                    ValueFormat.INT8,
                    BikeField.ecuLockStatus
                )
            )
        ),
        Characteristic(
            "locationInformation",
            UUID.fromString("003065A4-1052-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(Range(0, 3), ValueFormat.INT32, BikeField.gpsLongitude),
                CharacteristicParameter(Range(4, 7), ValueFormat.INT32, BikeField.gpsLatitude),
                CharacteristicParameter(Range(8, 9), ValueFormat.INT16, BikeField.gpsAltitude),
                CharacteristicParameter(Range(10, 10), ValueFormat.UINT8, BikeField.gpsHDOP),
                CharacteristicParameter(Range(11, 11), ValueFormat.UINT8, BikeField.gpsSpeed)
            )
        ),
        Characteristic(
            "batteryInformation",
            UUID.fromString("003065A4-1053-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 3),
                    ValueFormat.UINT32,
                    BikeField.bikeBatteryFCC
                ),
                CharacteristicParameter(
                    Range(4, 5),
                    ValueFormat.UINT16,
                    BikeField.bikeBatteryFCCPercentage
                ),
                CharacteristicParameter(
                    Range(6, 7),
                    ValueFormat.UINT16,
                    BikeField.bikeBatteryChargingCycles
                ),
                CharacteristicParameter(
                    Range(8, 9),
                    ValueFormat.UINT16,
                    BikeField.bikeBatteryPackVoltage
                ),
                CharacteristicParameter(
                    Range(10, 11),
                    ValueFormat.UINT16,
                    BikeField.bikeBatteryTemperature
                ),
                CharacteristicParameter(
                    Range(12, 14),
                    ValueFormat.ASCII,
                    BikeField.bikeBatteryErrors
                ),
                CharacteristicParameter(
                    Range(15, 15),
                    ValueFormat.UINT8,
                    BikeField.bikeBatteryState
                ),
                CharacteristicParameter(
                    Range(16, 17),
                    ValueFormat.UINT16,
                    BikeField.backupBatteryVoltage
                ),
                CharacteristicParameter(
                    Range(18, 18),
                    ValueFormat.UINT8,
                    BikeField.backupBatteryPercentage
                ),
                CharacteristicParameter(
                    Range(19, 20),
                    ValueFormat.INT16,
                    BikeField.bikeBatteryActualCurrent
                )
            )
        ),
        Characteristic(
            "motorInformation",
            UUID.fromString("003065A4-1054-11E8-A8D5-435154454348"),
            listOf(
                CharacteristicParameter(
                    Range(0, 1),
                    ValueFormat.UINT16,
                    BikeField.bikeActualTorque
                ),
                CharacteristicParameter(
                    Range(2, 2),
                    ValueFormat.UINT8,
                    BikeField.bikeWheelSpeed
                ),
                CharacteristicParameter(
                    Range(3, 4),
                    ValueFormat.UINT16,
                    BikeField.motorPower
                ),
                CharacteristicParameter(
                    Range(5, 7),
                    ValueFormat.ASCII,
                    BikeField.motorErrors
                ),
                CharacteristicParameter(
                    Range(8, 9),
                    ValueFormat.UINT16,
                    BikeField.pedalCadence
                ),
                CharacteristicParameter(
                    Range(10, 11),
                    ValueFormat.UINT16,
                    BikeField.pedalPower
                ),
                CharacteristicParameter(
                    Range(12, 12),
                    ValueFormat.INT8,
                    BikeField.receivedSignalStrength
                )
            )
        )
    )

    // Decodes each parameter's inclusive byte range into the map, keyed by field name.
    private fun decodeInto(
        values: HashMap<String, String>,
        bytes: ByteArray,
        characteristic: Characteristic
    ) {
        // Every parameter is decoded on every notification, so one packet that is long enough
        // fills the whole map, and later packets overwrite the same keys rather than adding new
        // ones.
        for (param in characteristic.parameters) {
            // Null entries are skipped and add no key, which leaves the map smaller than
            // parameters.size, so the size check in the refresh methods would then never pass.
            param?.let {
                // The end index of copyOfRange is exclusive, hence upper + 1: Range(5, 8) becomes
                // copyOfRange(5, 9), the four bytes a UINT32 needs, and Range(15, 15) yields one
                // byte. A byte array shorter than upper + 1 makes copyOfRange throw
                // IndexOutOfBoundsException. Keys come from field.toString(), so two parameters
                // with the same field would share one key.
                values
                    .set(
                        param
                            .field
                            .toString(),
                        ByteDecoder.decodeValue(
                            param.format,
                            bytes.copyOfRange(
                                param.range.lower,
                                param.range.upper + 1
                            )
                        )
                    )
            }
        }
    }

    /**
     * Each subject keeps its latest map and hands it to new subscribers at once; nothing is
     * emitted until a first complete map has been decoded.
     */
    val bikeInfoSubject: BehaviorSubject<HashMap<String, String>> = BehaviorSubject.create()
    val locationInfoSubject: BehaviorSubject<HashMap<String, String>> = BehaviorSubject.create()
    val batteryInfoSubject: BehaviorSubject<HashMap<String, String>> = BehaviorSubject.create()
    val motorInfoSubject: BehaviorSubject<HashMap<String, String>> = BehaviorSubject.create()

    /**
     * Working maps that decodeInto fills on the main thread; only copies of them ever reach the
     * subjects.
     */
    private val bikeInfoValues: HashMap<String, String> = HashMap()
    private val motorInfoValues: HashMap<String, String> = HashMap()
    private val locationInfoValues: HashMap<String, String> = HashMap()
    private val batteryInfoValues: HashMap<String, String> = HashMap()

    // The current notification subscription per characteristic, replaced on each refresh.
    private var bikeInfoDisposable: Disposable? = null
    private var motorInfoDisposable: Disposable? = null
    private var locationInfoDisposable: Disposable? = null
    private var batteryInfoDisposable: Disposable? = null

    /**
     * Starts or restarts battery notifications for services[2]; calling it again replaces the
     * earlier subscription instead of adding a second one.
     */
    fun refreshBatteryInfo() {
        // Proceeds when isConnected is true or null; only an explicit false skips the refresh and
        // leaves the old subscription and values in place.
        if (bleClient.isConnected != false) {
            // Clearing first means values from an earlier subscription cannot make the size check
            // pass before the new stream has delivered a packet.
            batteryInfoValues.clear()
            batteryInfoDisposable?.dispose()
            // The first flatMap sets up notifications on each emitted connection, and flatMap { it
            // } flattens the Observable that setup emits into the stream of byte arrays. The
            // resulting Disposable is stored for the next refresh to dispose, and is also passed
            // to the add method of BleManager.getInstance() when that instance is non-null.
            BleManager.connectionObservable
                .flatMap { it.setupNotification(services[2].uuid) }
                .flatMap { it }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        // With the 21-byte battery layout, bytes 12-14 are decoded as ASCII for
                        // bikeBatteryErrors and bytes 19-20 as a signed INT16 for
                        // bikeBatteryActualCurrent.
                        decodeInto(batteryInfoValues, it, services[2])

                        // Publishes only once every parameter has a key; with a full-length packet
                        // this already holds after the first notification and then on each later
                        // one.
                        if (batteryInfoValues.size == services[2].parameters.size) {
                            Log.d("bike info fetched", batteryInfoValues.toString())
                            // Sending a new HashMap keeps later decodes from changing a map that
                            // subscribers already hold.
                            batteryInfoSubject.onNext(HashMap(batteryInfoValues))
                        }
                    },
                    {
                        // Only disconnects are forwarded to the shared errorSubject, while every
                        // error is logged below; either way the stream has terminated, so another
                        // refresh call is needed to resume updates.
                        if (it is BleDisconnectedException) {
                            CtBle.getInstance2().errorSubject.onNext(it)
                        }

                        Log.e("bike information error", "🏀", it)
                    }
                )?.also { batteryInfoDisposable = it }?.let { BleManager.getInstance()?.add(it) }
        }
    }

    /**
     * Same sequence as refreshBatteryInfo, applied to services[0] with bikeInfoValues,
     * bikeInfoSubject and bikeInfoDisposable.
     */
    fun refreshBikeInfo() {
        if (bleClient.isConnected != false) {
            bikeInfoValues.clear()
            bikeInfoDisposable?.dispose()
            // Work is subscribed on the IO scheduler while results are observed on the main
            // thread, so the value map is only mutated there.
            BleManager.connectionObservable
                .flatMap { it.setupNotification(services[0].uuid) }
                .flatMap { it }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        // In the 19-byte layout, byte 0 is read as INT8 bikeStatus, bytes 1-2 as
                        // UINT16 bikeSpeed and bytes 5-8 as UINT32 bikeOdometer.
                        decodeInto(bikeInfoValues, it, services[0])

                        // A packet shorter than 19 bytes throws inside decodeInto before this
                        // check, so no partial map is published.
                        if (bikeInfoValues.size == services[0].parameters.size) {
                            Log.d("bike info fetched", bikeInfoValues.toString())
                            bikeInfoSubject.onNext(HashMap(bikeInfoValues))
                        }
                    },
                    {
                        if (it is BleDisconnectedException) {
                            CtBle.getInstance2().errorSubject.onNext(it)
                        }

                        Log.e("bike information error", "🏀", it)
                    }
                )?.also { bikeInfoDisposable = it }?.let { BleManager.getInstance()?.add(it) }
        }
    }

    /**
     * Same sequence as refreshBatteryInfo, applied to services[1] with locationInfoValues,
     * locationInfoSubject and locationInfoDisposable.
     */
    fun refreshLocationInfo() {
        if (bleClient.isConnected != false) {
            locationInfoValues.clear()
            locationInfoDisposable?.dispose()
            BleManager.connectionObservable
                .flatMap { it.setupNotification(services[1].uuid) }
                .flatMap { it }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        // Longitude and latitude are signed INT32 values at bytes 0-3 and 4-7,
                        // altitude is a signed INT16 at bytes 8-9, and HDOP and speed are single
                        // unsigned bytes.
                        decodeInto(locationInfoValues, it, services[1])

                        if (locationInfoValues.size == services[1].parameters.size) {
                            Log.d("bike info fetched", locationInfoValues.toString())
                            locationInfoSubject.onNext(HashMap(locationInfoValues))
                        }
                    },
                    {
                        // A disconnect during location updates goes to the same errorSubject as
                        // the other three characteristics.
                        if (it is BleDisconnectedException) {
                            CtBle.getInstance2().errorSubject.onNext(it)
                        }

                        Log.e("bike information error", "🏀", it)
                    }
                )?.also { locationInfoDisposable = it }?.let { BleManager.getInstance()?.add(it) }
        }
    }

    /**
     * Same sequence as refreshBatteryInfo, applied to services[3] with motorInfoValues,
     * motorInfoSubject and motorInfoDisposable.
     */
    fun refreshMotorInfo() {
        if (bleClient.isConnected != false) {
            motorInfoValues.clear()
            motorInfoDisposable?.dispose()
            BleManager.connectionObservable
                .flatMap { it.setupNotification(services[3].uuid) }
                .flatMap { it }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        // In the 13-byte motor layout, byte 2 is a UINT8 bikeWheelSpeed, bytes 5-7
                        // are ASCII motorErrors and byte 12 is a signed INT8
                        // receivedSignalStrength.
                        decodeInto(motorInfoValues, it, services[3])

                        if (motorInfoValues.size == services[3].parameters.size) {
                            Log.d("bike info fetched", motorInfoValues.toString())
                            // Subscribers receive a fresh copy on each complete packet, and the
                            // subject replays the most recent copy to late subscribers.
                            motorInfoSubject.onNext(HashMap(motorInfoValues))
                        }
                    },
                    {
                        if (it is BleDisconnectedException) {
                            CtBle.getInstance2().errorSubject.onNext(it)
                        }

                        Log.e("bike information error", "🏀", it)
                    }
                )?.also { motorInfoDisposable = it }?.let { BleManager.getInstance()?.add(it) }
        }
    }
}
