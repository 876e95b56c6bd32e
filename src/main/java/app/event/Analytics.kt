package app.event

import app.ble.BleStatus
import app.bikesettings.BikeField
import app.client.CtBle
import io.reactivex.Observable

/**
 * The bike's Bluetooth link as the bike screens use it (app.client.CtBle): whether it is
 * connected, the digital lock written over it and the battery level the bike reports.
 */
object Analytics {

    fun connectionStatus(): BleStatus =
        if (CtBle.getInstance()?.module?.isConnected == true) BleStatus.Connected else BleStatus.Disconnected

    /** Writes the bike's ECU lock over the link (when one is set up). */
    fun setDigitalLock(locked: Boolean) {
        CtBle.getInstance()?.scanner?.setEcuLockOnOff(locked)
    }

    /** The battery charge in percent from the bike's information notifications; none without a link. */
    fun batteryLevel(): Observable<Int> {
        val ble = CtBle.getInstance() ?: return Observable.empty()
        ble.repository.refreshBikeInfo()
        return ble.repository.bikeInfoSubject.map { it[BikeField.bikeBatterySOCPercentage.toString()]?.toIntOrNull() ?: 0 }
    }

    /** The notifications end with the link (BleManager holds their subscriptions). */
    fun stopBatteryLevel() {
    }
}
