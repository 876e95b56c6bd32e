package app.ble

import android.bluetooth.BluetoothDevice
import app.bike5.BikeStatsFetcher
import app.bluetooth.BluetoothData
import app.client.CtBle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Finds the rider's bike over Bluetooth and links it: a scan for bike names over [SCAN_SECONDS]
 * gives the devices seen; connecting links the one chosen, and its stats then arrive as
 * [BluetoothData].
 */
object BleOnboardingService {
    /** The names bikes advertise under. */
    private val bikeNames = arrayListOf("CT-")
    private const val SCAN_SECONDS = 4L

    private val connected = BehaviorSubject.create<BluetoothDevice>()
    private var device: BluetoothDevice? = null
    private var link: Disposable? = null

    val Default get() = this

    private val manager get() = CtBle.getBleManager()

    fun startScan() = manager.startScanning(bikeNames)

    fun stopScan() = manager.stopScanning()

    /** The distinct devices seen during one scan window. */
    fun searchResults(): Observable<ArrayList<BluetoothDevice>> =
        manager.deviceSubject.buffer(SCAN_SECONDS, TimeUnit.SECONDS).take(1)
            .map { ArrayList(it.distinctBy { d -> d.address }) }
            .doOnNext { stopScan() }
            .observeOn(AndroidSchedulers.mainThread())

    fun connectedDevices(): Observable<BluetoothDevice> = connected.observeOn(AndroidSchedulers.mainThread())

    fun connect(bluetoothDevice: BluetoothDevice) {
        device = bluetoothDevice
        link?.dispose()
        link = manager.connect(bluetoothDevice.address)?.subscribe({
            connected.onNext(bluetoothDevice)
            BikeStatsFetcher.fetchStats()
        }, { manager.errorSubject.onNext(it) })
    }

    fun isConnected() = manager.isConnected

    fun bluetoothDevice(): BluetoothDevice? = device

    /** The linked bike's stats (type, serial numbers, versions). */
    fun bluetoothData(): Observable<BluetoothData> = BikeStatsFetcher.getStatsSubject().map { BluetoothData(HashMap(it)) }
}
