package app.device

import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import io.reactivex.Observable

/** Whether the phone's Bluetooth is on. */
class BluetoothStateChecker private constructor() {
    fun observeState(context: Context): Observable<Boolean> = Observable.fromCallable {
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true
    }

    companion object {
        val instance = BluetoothStateChecker()
    }
}

/** Whether the phone's location services are on. */
class LocationStateChecker private constructor() {
    fun observeState(context: Context): Observable<Boolean> = Observable.fromCallable {
        (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.let { LocationManagerCompat.isLocationEnabled(it) } == true
    }

    companion object {
        val instance = LocationStateChecker()
    }
}
