/*
 * Writes on/off bike settings as single bytes to BLE characteristics. The public setters turn a
 * Boolean into 0 or 1. writeSettingByType then picks a characteristic by its position in the
 * characteristics list, and writeCharacteristic encodes the number and sends it when the manager
 * reports a connection. Outcomes are only logged, except that a BleDisconnectedException is also
 * pushed to the manager's errorSubject. The subscription for each write is passed to
 * BleManager.getInstance() through add.
 */
package app.bike5

import android.util.Log
import android.util.Range
import app.bikesettings.BikeField
import app.bikesettings.BikeSettingType
import app.ble.BleManager
import app.blecharacteristic.Characteristic
import app.blecharacteristic.CharacteristicParameter
import app.bleformat.ValueFormat
import app.client.CtBle
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.math.BigInteger
import java.util.HashMap
import java.util.UUID

object BikeSettingWriter {
    private val bleManager = CtBle.getBleManager()
    private val resultSubject: BehaviorSubject<HashMap<String, String>> = BehaviorSubject.create()
    private val lastValues = HashMap<String, String>()

    /**
     * Each entry allows the range 0 to 1 in one INT8 parameter. writeSettingByType relies on each
     * entry's position in this list, so reordering or inserting entries changes which setting a
     * type writes.
     */
    private val characteristics = listOf(
            Characteristic("bikeOnOff", UUID.fromString("003065A4-10A1-11E8-A8D5-435154454348"),
                    listOf(CharacteristicParameter(Range(0,1), ValueFormat.INT8, BikeField.bikeOnOff))),
            Characteristic("lightsOnOff", UUID.fromString("003065A4-10A2-11E8-A8D5-435154454348"),
                    listOf(CharacteristicParameter(Range(0,1), ValueFormat.INT8, BikeField.lightsOnOff))),
            Characteristic("ecuLockOnOff", UUID.fromString("003065A4-10A3-11E8-A8D5-435154454348"),
                    listOf(CharacteristicParameter(Range(0,1), ValueFormat.INT8, BikeField.ecuLockOnOff))),
            Characteristic("erlLockOnOff", UUID.fromString("003065A4-10A4-11E8-A8D5-435154454348"),
                    listOf(CharacteristicParameter(Range(0,1), ValueFormat.INT8, BikeField.erlLockOnOff))),
            Characteristic("changeSupportMode", UUID.fromString("003065A4-10A5-11E8-A8D5-435154454348"),
                    listOf(CharacteristicParameter(Range(0,1), ValueFormat.INT8, BikeField.changeSupportMode))),
            Characteristic("digitalIOOnOff", UUID.fromString("003065A4-10A6-11E8-A8D5-435154454348"),
                    listOf(CharacteristicParameter(Range(0,1), ValueFormat.INT8, BikeField.digitalIOOnOff))),
            Characteristic("36VLightsOnOff", UUID.fromString("003065A4-10A9-11E8-A8D5-435154454348"),
                    listOf(CharacteristicParameter(Range(0,1), ValueFormat.INT8, BikeField.thirtySixVLightsOnOff))),
            Characteristic("batteryLockOpenClose", UUID.fromString("003065A4-10AA-11E8-A8D5-435154454348"),
                    listOf(CharacteristicParameter(Range(0,1), ValueFormat.INT8, BikeField.batteryLockOpenClose)))
    )

    /**
     * Maps each setting type to a fixed index into characteristics; for example, ECULockOnOff uses
     * index 2, the ecuLockOnOff entry.
     */
    private fun writeSettingByType(type: BikeSettingType, value: Int) {
        when(type) {
            BikeSettingType.BikeOnOff -> writeCharacteristic(characteristics[0], value)
            BikeSettingType.LightsOnOff -> writeCharacteristic(characteristics[1], value)
            BikeSettingType.ECULockOnOff -> writeCharacteristic(characteristics[2], value)
            BikeSettingType.ERLLockOnOff -> writeCharacteristic(characteristics[3], value)
            BikeSettingType.ChangeSupportMode -> writeCharacteristic(characteristics[4], value)
            BikeSettingType.DigitalIOOnOff -> writeCharacteristic(characteristics[5], value)
            BikeSettingType.ThirtySixVLightsOnOff -> writeCharacteristic(characteristics[6], value)
            BikeSettingType.BatteryLockOpenClose -> writeCharacteristic(characteristics[7], value)
        }
    }

    private fun writeCharacteristic(characteristic: Characteristic, value: Int) {
        // When not connected, the write is dropped without any log or error.
        if(bleManager.isConnected == false) return
        // BigInteger gives a minimal big-endian two's complement encoding: 0 becomes the one byte
        // 0x00 and 1 becomes 0x01, while 255 would become two bytes, 0x00 0xFF.
        val byteValue = BigInteger.valueOf(value.toLong()).toByteArray()
        // The write runs on the io scheduler, and its result is handled on the Android main
        // thread.
        bleManager
                .writeCharacteristic(characteristic.uuid, byteValue)
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ logWriteSuccess(characteristic, byteValue, it) }, { logWriteError(it) })
                ?.let { BleManager.getInstance()?.add(it) }
    }

    private fun logWriteSuccess(characteristic: Characteristic, byteValue: ByteArray, response: ByteArray) {
        // Logs only the first byte sent; the response bytes are not used.
        Log.d("write success:", "${characteristic.uuid} - ${byteValue[0]}")
    }

    private fun logWriteError(it: Throwable) {
        // Only disconnections are forwarded, so listeners on errorSubject learn of lost
        // connections but not of other write failures.
        if(it is BleDisconnectedException) {
            CtBle.getBleManager().errorSubject.onNext(it)
        }
        Log.e("write error", it.toString())
    }

    /**
     * The value is inverted: on = true writes 0 and on = false writes 1. setEcuLockOnOff below
     * follows the same mapping.
     */
    fun setBikeOnOff(on: Boolean) = writeSettingByType(BikeSettingType.BikeOnOff, if(!on) 1 else 0)
    fun setEcuLockOnOff(on: Boolean) = writeSettingByType(BikeSettingType.ECULockOnOff, if(!on) 1 else 0)
}
