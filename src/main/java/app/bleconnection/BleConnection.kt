package app.bleconnection

/** The one link type: [gatt.BleConnection]. */
typealias BleConnection = gatt.BleConnection
