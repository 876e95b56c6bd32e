package app.device

/** The one Bluetooth state check: [bluetooth.BluetoothStateChecker]. */
typealias BluetoothStateChecker = bluetooth.BluetoothStateChecker
