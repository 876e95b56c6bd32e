package gatt.codec

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice

/**
 * True only when c() equals CONNECTED. Every other value counts as disconnected.
 */
fun RxBleDevice.isConnected(): Boolean {
    return connectionState == RxBleConnection.RxBleConnectionState.CONNECTED
}

/** What a link reports once it is ready for reads and writes. */
typealias ConnectionState = gatt.BleConnection.State
