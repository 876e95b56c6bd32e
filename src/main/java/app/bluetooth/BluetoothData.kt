package app.bluetooth

/** The bike's stats read over Bluetooth, by field name (bikeType, bikeSerialNumber, ...). */
data class BluetoothData(val values: Map<String, String>)
