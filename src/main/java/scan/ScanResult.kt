package scan

import gatt.BleDevice

/** One advertisement seen while scanning: the device and its signal strength. */
class ScanResult(val bleDevice: BleDevice, val rssi: Int)
