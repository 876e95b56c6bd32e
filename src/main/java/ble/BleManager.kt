package ble

import android.content.Context
import app.App
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.disposables.Disposable
import store.AppStore
import timber.log.Timber

/**
 * The bike's Bluetooth signal during a ride: while started, a scan keeps the last sighting of the
 * selected bike (by its Bluetooth name) for the ride's location reports.
 */
object BleManager {
    var lastRssi: Int? = null
        private set
    var batteryValue: Int? = null
    var lastDeviceScanResult: ScanResult? = null
        private set
    var lastDevice: RxBleDevice? = null
        private set

    private var scan: Disposable? = null

    fun start(context: Context? = App.appContext()) {
        if (context == null || scan != null) return
        val name = AppStore.instance.state.bikeState.bike?.bluetoothName
        scan = RxBleClient.create(context).scanBleDevices(ScanSettings.Builder().build())
            .filter { it.bleDevice.name != null && it.bleDevice.name == name }
            .subscribe({ result ->
                lastDeviceScanResult = result
                lastDevice = result.bleDevice
                lastRssi = result.rssi
            }, { Timber.e(it) })
    }

    fun stop() {
        scan?.dispose()
        scan = null
    }
}
