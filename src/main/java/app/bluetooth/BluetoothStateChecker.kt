package app.bluetooth

/** The one Bluetooth state check: [bluetooth.BluetoothStateChecker]. */
typealias BluetoothStateChecker = bluetooth.BluetoothStateChecker
