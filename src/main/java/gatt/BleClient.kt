package gatt

import android.content.Context
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import scan.ScanResult

/**
 * The app's Bluetooth kit: RxAndroidBle's client with the kit's connection settings
 * ([ClientConfig]), handing out [BleDevice]s and scan results.
 */
class BleClient private constructor(private val context: Context) {

    private var made: Pair<(Context) -> RxBleClient, RxBleClient>? = null

    /** Made on first use, anew when another client factory has been handed in since. */
    private val client: RxBleClient
        get() = made?.takeIf { it.first === clientFactory }?.second
            ?: clientFactory(context).also { made = clientFactory to it }

    fun getDevice(macAddress: String): BleDevice = BleDevice(client.getBleDevice(macAddress))

    fun scan(settings: ScanSettings, vararg filters: ScanFilter): Observable<ScanResult> =
        client.scanBleDevices(settings, *filters).map { ScanResult(BleDevice(it.bleDevice), it.rssi) }

    companion object {
        /** Makes the RxAndroidBle client; a device driver may hand in another (a stand-in bike). */
        @JvmStatic
        var clientFactory: (Context) -> RxBleClient = { RxBleClient.create(it) }

        var config: ClientConfig = ClientConfig.Builder().build()
            private set

        fun create(context: Context) = BleClient(context.applicationContext)

        fun setConfig(config: ClientConfig) {
            this.config = config
        }
    }
}
