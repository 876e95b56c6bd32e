package start

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.RxBleScanResult
import com.polidea.rxandroidble2.Timeout
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException
import com.polidea.rxandroidble2.scan.BackgroundScanner
import com.polidea.rxandroidble2.scan.IsConnectable
import com.polidea.rxandroidble2.scan.ScanCallbackType
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.lang.reflect.Proxy
import java.util.UUID

/**
 * Stand-in for the rider's e-bike on Bluetooth (there is no radio under Robolectric): an
 * RxAndroidBle client that sees one bike advertising as [NAME], whose connection answers the app's
 * characteristic reads, writes and notifications from the bike's values. Writing [PASSWORD] to the
 * password characteristic makes the bike notify authentication status 1 (another password: 0);
 * a written setting (lights, ECU lock, support mode, power) is kept and shows in the live bike
 * information it notifies. The device driver hands it to the app's Bluetooth kit
 * (gatt.BleClient.clientFactory); everything above the device is the app's own code.
 */
class Bike : RxBleClient() {

    private val linkState: BehaviorSubject<RxBleConnectionState> = BehaviorSubject.createDefault(RxBleConnectionState.DISCONNECTED)
    private val reads = HashMap<UUID, ByteArray>()
    private val notifications = HashMap<UUID, BehaviorSubject<ByteArray>>()

    /** What the app wrote, in order: characteristic and bytes. */
    val written = ArrayList<Pair<UUID, ByteArray>>()

    init {
        listOf("1021" to "City Connect", "1022" to "BS-4711", "1023" to "BAT-4711", "1024" to "2.4.1",
            "1025" to "1.8.0", "1026" to "3.1.2", "1029" to "5.0", "1030" to "1.2")
            .forEach { (id, text) -> reads[uuid(id)] = text.toByteArray() }
        reads[uuid("1027")] = le(504, 2) // design capacity (Wh)
        reads[uuid("1028")] = le(28, 2) // wheel diameter (inch)
        // live information: bike (status, speed, range, odometer, SOC, SOC %, support mode, light, ERL lock, ECU lock)
        notify("1051", byteArrayOf(1) + le(0, 2) + le(42, 2) + le(1200, 4) + le(400, 4) + le(80, 2) + byteArrayOf(2, 0, 0, 0))
        // location: longitude, latitude (1e-7 degrees), altitude, HDOP, speed
        notify("1052", le(48_952_000, 4) + le(523_702_000, 4) + le(12, 2) + byteArrayOf(1, 0))
        // battery: FCC, FCC %, cycles, pack voltage, temperature, errors, state, backup voltage and %, current
        notify("1053", le(500, 4) + le(96, 2) + le(87, 2) + le(36_200, 2) + le(21, 2) + "000".toByteArray() +
            byteArrayOf(1) + le(3_700, 2) + byteArrayOf(90) + le(0, 2))
        // motor: torque, wheel speed, power, errors, cadence, pedal power, signal strength
        notify("1054", le(300, 2) + le(25, 1) + le(0, 2) + "000".toByteArray() + le(0, 2) + le(0, 2) + byteArrayOf(-60))
        notify("1003", byteArrayOf())
    }

    private fun notify(id: String, value: ByteArray) {
        notifications.getOrPut(uuid(id)) { BehaviorSubject.create() }.onNext(value)
    }

    /** A write as the bike's firmware takes it. */
    private fun write(uuid: UUID, value: ByteArray) {
        written.add(uuid to value)
        when (uuid) {
            uuid("1002") -> notify("1003", byteArrayOf(if (String(value) == PASSWORD) 1 else 0))
            uuid("10A1") -> setLive(0, if (value[0].toInt() == 0) 1 else 0)
            uuid("10A2") -> setLive(16, value[0].toInt())
            uuid("10A3") -> setLive(18, value[0].toInt())
            uuid("10A5") -> setLive(15, value[0].toInt())
        }
    }

    private fun setLive(index: Int, value: Int) {
        val live = notifications.getValue(uuid("1051")).value!!.copyOf()
        live[index] = value.toByte()
        notifications.getValue(uuid("1051")).onNext(live)
    }

    private val connection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RxBleConnection::class.java)) { proxy, method, args ->
        val uuid = args?.firstOrNull() as? UUID
        when (method.name) {
            "discoverServices" -> Single.just(RxBleDeviceServices(emptyList<android.bluetooth.BluetoothGattService>()))
            "requestMtu" -> Single.just(args!![0] as Int)
            "getMtu" -> 35
            "readCharacteristic" -> reads[uuid]?.let { Single.just(it) } ?: Single.error<ByteArray>(BleCharacteristicNotFoundException(uuid))
            "writeCharacteristic" -> Single.fromCallable { write(uuid!!, args[1] as ByteArray); args[1] as ByteArray }
            "setupNotification" -> notifications[uuid]?.let { Observable.just(it.filter { v -> v.isNotEmpty() }) }
                ?: Observable.error<Observable<ByteArray>>(BleCharacteristicNotFoundException(uuid))
            "toString" -> "bike connection"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args!![0]
            else -> throw UnsupportedOperationException("the bike stand-in does not answer ${method.name}")
        }
    } as RxBleConnection

    private val device = object : RxBleDevice {
        override fun observeConnectionStateChanges(): Observable<RxBleConnectionState> = linkState.skip(1)
        override fun getConnectionState(): RxBleConnectionState = linkState.value!!
        override fun establishConnection(autoConnect: Boolean) = establishConnection(autoConnect, Timeout(30, java.util.concurrent.TimeUnit.SECONDS))
        override fun establishConnection(autoConnect: Boolean, timeout: Timeout): Observable<RxBleConnection> =
            Observable.just(connection).concatWith(Observable.never<RxBleConnection>())
                .doOnSubscribe { linkState.onNext(RxBleConnectionState.CONNECTING); linkState.onNext(RxBleConnectionState.CONNECTED) }
                .doFinally { linkState.onNext(RxBleConnectionState.DISCONNECTED) }
        override fun getName() = NAME
        override fun getMacAddress() = MAC
        override fun getBluetoothDevice(): BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
        override fun toString() = "$NAME ($MAC)"
    }

    override fun getBleDevice(macAddress: String): RxBleDevice =
        if (macAddress == MAC) device else throw IllegalArgumentException("no bike at $macAddress")

    override fun scanBleDevices(settings: ScanSettings, vararg filters: ScanFilter): Observable<ScanResult> =
        Observable.just(ScanResult(device, -60, System.nanoTime(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, null, IsConnectable.CONNECTABLE))
            .concatWith(Observable.never<ScanResult>())

    override fun getBondedDevices(): Set<RxBleDevice> = emptySet()
    override fun getConnectedPeripherals(): Set<RxBleDevice> =
        if (device.connectionState == RxBleConnectionState.CONNECTED) setOf(device) else emptySet()
    override fun scanBleDevices(vararg uuids: UUID): Observable<RxBleScanResult> = throw UnsupportedOperationException()
    override fun getBackgroundScanner(): BackgroundScanner = throw UnsupportedOperationException()
    override fun observeStateChanges(): Observable<State> = Observable.never()
    override fun getState() = State.READY
    override fun isScanRuntimePermissionGranted() = true
    override fun isConnectRuntimePermissionGranted() = true
    override fun getRecommendedScanRuntimePermissions() = emptyArray<String>()
    override fun getRecommendedConnectRuntimePermissions() = emptyArray<String>()

    companion object {
        const val NAME = "CT-4711"
        const val MAC = "C0:FF:EE:00:47:11"
        const val PASSWORD = "4711"

        fun uuid(id: String): UUID = UUID.fromString("003065A4-$id-11E8-A8D5-435154454348")

        /** [value] little-endian in [size] bytes. */
        fun le(value: Int, size: Int) = ByteArray(size) { (value shr (8 * it)).toByte() }
    }
}
