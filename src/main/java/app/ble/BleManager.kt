/*
 * Wraps a reactive BLE client to scan for devices by name prefix, connect to one device by MAC
 * address and read or write its characteristics. connect() stores the connection stream in the
 * shared companion field, and readCharacteristic and writeCharacteristic reuse it, so connect must
 * run first. Firing disconnectSignal ends that stream through takeUntil. Matched devices,
 * connection state names and errors go out on the public subjects, and state observers are kept in
 * a companion CompositeDisposable that disconnect() clears. The client, scan disposable,
 * subscriptions and connection stream sit in the companion, so all instances share them.
 */
package app.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.util.Log
import androidx.core.content.ContextCompat
import app.client.CtBle
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleException
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import gatt.BleClient
import gatt.BleConnection
import gatt.ClientConfig
import gatt.codec.ConnectionState
import gatt.BleDevice
import gatt.codec.isConnected
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.subjects.PublishSubject
import rx.RxTransformers
import scan.ScanResult
import schedulers.IoScheduler
import java.util.UUID

class BleManager(private var context: Context) {
    /**
     * connect() sets this field, and isConnected and getConnected read it; it stays null until a
     * lookup by MAC address succeeds.
     */
    private var device: BleDevice? = null
    private var scannedDevice: BleDevice? = null
    private var nameFilters: ArrayList<String> = ArrayList()

    // Device UUID (not read by this class)
    private var deviceUuid = "003065A4-1021-11E8-A8D5-435154454348"

    /**
     * Emits the platform device for each name-prefix match; being a PublishSubject, it gives late
     * subscribers no earlier results.
     */
    var deviceSubject = PublishSubject.create<BluetoothDevice>()
        private set
    var connectionStateSubject = PublishSubject.create<String>()
        private set
    /**
     * Gets BleDisconnectedException from a failed scan, though it is routed through the manager
     * that CtBle.getBleManager() returns.
     */
    var errorSubject = PublishSubject.create<Throwable>()
        private set

    /**
     * Each emission completes every connection stream built by createConnection.
     */
    private val disconnectSignal = PublishSubject.create<Unit>()
    private var connectDisposable: Disposable? = null


    /**
     * Each new instance replaces the shared client and the process-wide RxJava error handler.
     */
    init {
        client = BleClient.create(context)
        BleClient.setConfig(ClientConfig.Builder().setMaxConnections(4)
                .setConnectTimeout(2).setRetryCount(2)
                .setAutoConnect(true).build())
        RxJavaPlugins.setErrorHandler { throwable: Throwable -> handleUndeliverable(throwable) }
    }

    /**
     * Clearing the subscriptions stops every state observer; the signal then ends the open
     * connection stream.
     */
    fun disconnect() {
        subscriptions?.clear()
        signalDisconnect()
    }

    /**
     * 장비 연결 상태 확인
     */
    val isConnected: Boolean
        get() {
            // This is true only when a device has been looked up and reports connected, and false
            // before any connect.
            val currentDevice = device
            return device != null && (currentDevice == null || currentDevice.isConnected)

        }

    /**
     * Returns null, not false, when no device has been resolved yet.
     */
    fun getConnected(): Boolean? {
        val currentDevice = device
        return currentDevice?.isConnected
    }

    private fun signalDisconnect() {
        disconnectSignal.onNext(Unit)
    }

    /**
     * If the device already reports connected, this fires the disconnect signal and returns null.
     * Otherwise it negotiates the MTU on each emitted connection, waits for awaitReady and
     * delivers on the main thread. When the lookup yields null, the previously stored
     * connectionObservable is used, and if none was ever set, the lateinit access throws.
     */
    fun connect(macAddress: String): Observable<ConnectionState>? {
        // get device
        device = client?.getDevice(macAddress)

        if (device != null) {
            connectionObservable = createConnection(device!!)
        }
        // check device is Connected
        return if (device != null && device!!.isConnected) {
            signalDisconnect()
            null
        } else
            connectionObservable
                    .compose<BleConnection>(connectionTransformer)
                    .flatMapSingle { bleConnection: BleConnection -> bleConnection.awaitReady() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { clearConnectDisposable() }
    }

    /**
     * It looks the device up again by MAC address and adds the subscription to the shared set, so
     * disconnect() ends it. Nothing is subscribed if the client is null.
     */
    fun observeConnectionStates(macAddress: String) {
        val disposable = client?.getDevice(macAddress)
                ?.observeStateChanges()
                ?.subscribeOn(IoScheduler.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ newState: BleConnection.State -> this.publishConnectionState(newState) }) { throwable: Throwable -> logObserveError(throwable) }
        if (disposable != null) {
            subscriptions?.add(disposable)
        }
    }

    /**
     * 연결마다 MTU 협상을 수행
     */
    private val connectionTransformer = ObservableTransformer<BleConnection, BleConnection> { upstream: Observable<BleConnection> ->
        withMtuNegotiation(upstream)
    }

    /**
     * The MTU request runs on every connection the upstream emits, before the connection moves
     * downstream.
     */
    private fun withMtuNegotiation(upstream: Observable<BleConnection>): ObservableSource<BleConnection> {
        return upstream
                .doOnSubscribe { disposable: Disposable ->
                    logMtuSupported(disposable)
                }
                .flatMapSingle { bleConnection: BleConnection -> negotiateMtu(bleConnection) }
    }

    private fun logMtuSupported(disposable: Disposable) {
        Log.i("MTU", "MTU negotiation is supported")
    }

    /**
     * This requests 35 bytes and only logs the negotiated value. On success it re-emits the same
     * connection, and a failed request fails the whole chain.
     */
    private fun negotiateMtu(bleConnection: BleConnection): SingleSource<BleConnection> {
        val MTU = 35
        return bleConnection
                .requestMtu(MTU)
                .doOnSubscribe { disposable: Disposable? ->
                    logNegotiationStarted(disposable)
                }
                .doOnSuccess { mtu: Int? -> logNegotiatedMtu(mtu) }
                .toCompletable()
                .andThen(Single.just(bleConnection))
    }

    private fun logNegotiationStarted(disposable: Disposable?) {
        Log.i("MTU", "Negotiating MTU started")
    }

    private fun logNegotiatedMtu(mtu: Int?) {
        Log.i("MTU", "Negotiated MTU: $mtu")
    }

    /**
     * Only undeliverable errors wrapping a BleException are swallowed. Every other error is
     * rethrown, and because the handler is global, that affects the whole process.
     */
    private fun handleUndeliverable(throwable: Throwable) {
        if (throwable is UndeliverableException && throwable.cause is BleException) {
            return
        }
        throw RuntimeException("Unexpected Throwable in RxJavaPlugins error handler", throwable)
    }


    /**
     * The false argument is passed to connect even though the client config enables auto-connect.
     */
    private fun createConnection(device: BleDevice): Observable<BleConnection> {
        return device.connect(false)
                .takeUntil(disconnectSignal)
                .compose(RxTransformers.defaultTransformer<BleConnection>())
    }

    /**
     * Each connection emitted by the shared stream yields one read result.
     */
    fun readCharacteristic(uuid: UUID): Observable<ByteArray> {
        return connectionObservable
                .flatMapSingle { bleConnection: BleConnection -> readCharacteristicSingle(uuid, bleConnection) }
    }

    fun writeCharacteristic(uuid: UUID, bytes: ByteArray): Observable<ByteArray> {
        return connectionObservable
                .flatMapSingle { bleConnection: BleConnection -> writeCharacteristicSingle(uuid, bytes, bleConnection) }
    }

    private fun readCharacteristicSingle(uuid: UUID, bleConnection: BleConnection): SingleSource<ByteArray> {
        return bleConnection.readCharacteristic(uuid)
    }

    private fun writeCharacteristicSingle(uuid: UUID, bytes: ByteArray, bleConnection: BleConnection): SingleSource<ByteArray> {
        return bleConnection.writeCharacteristic(uuid, bytes)
    }

    /**
     * The filters are stored so that a scan restarted after a registration failure reuses them.
     */
    fun startScanning(nameFilter: ArrayList<String>) {
        nameFilters = nameFilter
        scanDisposable = createScanObservable()
                ?.subscribeOn(IoScheduler.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ scanResult: ScanResult -> handleScanResult(scanResult) }
                ) { throwable: Throwable ->
                    handleScanFailure(throwable)
                }
    }

    /**
     * isScanning only checks for a non-null disposable, and nothing here resets that field.
     */
    fun stopScanning() {
        if (this.isScanning) scanDisposable?.dispose()
    }

    /**
     * The filter is empty, so every advertisement arrives and name matching happens in
     * matchScanResult.
     */
    private fun createScanObservable(): Observable<ScanResult>? {
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build()

        val filter = ScanFilter.Builder().build()

        return client?.scan(settings, filter)
    }

    /**
     * Every failure then goes to handleScanError, including the disconnect case.
     */
    private fun handleScanFailure(throwable: Throwable) {
        if (throwable is BleDisconnectedException) {
            val bleManager = CtBle.getBleManager()
            bleManager.errorSubject.onNext(throwable)
        }
        handleScanError(throwable)
    }

    private fun handleScanResult(scanResult: ScanResult) {
        matchScanResult(scanResult, nameFilters)
    }

    /**
     * A device name is compared against each prefix separately, so one result can emit more than
     * once. For example, with filters ["AB", "ABC"] and the name "ABC1", two emissions occur.
     * Devices without a name never match.
     */
    private fun matchScanResult(scanResult: ScanResult, filters: java.util.ArrayList<String>) {
        for (name in filters) {
            val deviceFound = scanResult.bleDevice.name
            if (deviceFound != null) {
                if (deviceFound.startsWith(name)) {
                    Log.d("Device found: ", "\uD83D\uDC29 " + scanResult.bleDevice + " found")
                    scannedDevice = scanResult.bleDevice
                    scannedDevice?.let {
                        deviceSubject.onNext(it.bluetoothDevice)
                    }
                }
            }
        }
    }


    private val isScanning: Boolean
        get() = scanDisposable != null

    private fun publishConnectionState(newState: BleConnection.State) {
        connectionStateSubject.onNext(newState.name)
    }

    private fun clearConnectDisposable() {
        connectDisposable = null
    }

    private fun logObserveError(throwable: Throwable?) {
        Log.e("can't observe:", throwable.toString())
    }

    /**
     * This applies when a BleScanException message contains "registration" and BLUETOOTH_CONNECT
     * is granted. The adapter is disabled, then after 500 ms it is enabled again and scanning
     * restarts. Without the permission it returns before logging.
     */
    private fun handleScanError(throwable: Throwable?) {
        if (throwable is BleScanException) {
            val errorMessage = throwable.message
            if (errorMessage != null && errorMessage.contains("registration")) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                BluetoothAdapter.getDefaultAdapter().disable()
                // Handler() binds to the calling thread's Looper; scan errors are observed on the
                // main thread.
                Handler().postDelayed({
                    this.enableBluetoothAdapter()
                    CtBle.getBleManager().startScanning(nameFilters)
                }, 500)
            }
        }

        // Scanning restarts with the same filters only after the adapter has been re-enabled
        // above.
        Log.e("Scan Failed: ", throwable.toString())
    }

    /**
     * It only asks the default adapter to enable and does not wait for the state change.
     */
    private fun enableBluetoothAdapter() {
        Log.d(ContentValues.TAG, "bluetooth adapter try to enable")
        BluetoothAdapter.getDefaultAdapter().enable()
    }

    companion object {
        private var client: BleClient? = null
        private var scanDisposable: Disposable? = null

        private var subscriptions: CompositeDisposable? = CompositeDisposable()
        /**
         * This must be assigned by connect before readCharacteristic or writeCharacteristic
         * subscribe, or access throws UninitializedPropertyAccessException.
         */
        lateinit var connectionObservable: Observable<BleConnection>

        /**
         * Returns the shared subscription set, including observers added by
         * observeConnectionStates.
         */
        fun getInstance(): CompositeDisposable? = subscriptions
    }
}
