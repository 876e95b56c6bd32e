package bluetooth

import android.bluetooth.BluetoothManager
import android.content.Context
import app.check.AvailabilityChecker
import io.reactivex.Observable

/**
 * Whether the phone's Bluetooth is switched on (false without a Bluetooth adapter). One object
 * under the names and call forms its callers use: bluetooth., app.bluetooth. and
 * app.device.BluetoothStateChecker; check, observe, instance.observeState.
 */
object BluetoothStateChecker : AvailabilityChecker {

    val instance: BluetoothStateChecker
        get() = this

    /** Reads the adapter's state when subscribed to. */
    fun observe(context: Context): Observable<Boolean> = Observable.fromCallable {
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true
    }

    fun observeState(context: Context): Observable<Boolean> = observe(context)

    override fun check(context: Context): Observable<Boolean> = observe(context)
}
