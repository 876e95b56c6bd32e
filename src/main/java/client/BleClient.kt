package client

import app.ble.BleManager
import app.client.CtBle

/** The Bluetooth kit's manager as the bike5 readers reach it. */
object BleClient {
    fun bleManager(): BleManager = CtBle.getBleManager()
}
