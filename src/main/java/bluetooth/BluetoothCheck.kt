package bluetooth

import android.bluetooth.BluetoothAdapter

/** Checks at once whether the phone's Bluetooth is on: null when the phone has no Bluetooth. */
class BluetoothCheck(callback: Callback) {
    interface Callback {
        fun onResult(granted: Boolean?)
    }

    init {
        @Suppress("DEPRECATION")
        callback.onResult(BluetoothAdapter.getDefaultAdapter()?.isEnabled)
    }
}
