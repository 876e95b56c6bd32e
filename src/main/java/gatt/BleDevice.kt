/*
 * Wraps one RxAndroidBle device. connect opens a link using the shared BleClient.config, and
 * observeStateChanges turns the library's connection states into BleConnection.State.
 */
package gatt

import android.bluetooth.BluetoothDevice
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.Timeout
import gatt.codec.isConnected
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/** A bike seen over Bluetooth: RxAndroidBle's device with the kit's connect settings. */
class BleDevice(private val device: RxBleDevice) {

    val name: String? get() = device.name

    val macAddress: String get() = device.macAddress

    val bluetoothDevice: BluetoothDevice get() = device.bluetoothDevice

    val isConnected: Boolean get() = device.isConnected()

    fun connect(autoConnect: Boolean): Observable<BleConnection> {
        // The config is read on each call, so a config set later through BleClient.setConfig
        // applies to later connects. With retryCount 0, the first error ends the stream.
        val config = BleClient.config
        return device.establishConnection(autoConnect, Timeout(config.connectTimeout, TimeUnit.SECONDS))
            .retry(config.retryCount)
            .map { BleConnection(it) }
    }

    /**
     * States are matched by enum name, and valueOf throws IllegalArgumentException for any name
     * without a same-named entry.
     */
    fun observeStateChanges(): Observable<BleConnection.State> =
        device.observeConnectionStateChanges().map { BleConnection.State.valueOf(it.name) }

    override fun toString() = "${device.name} (${device.macAddress})"
}
