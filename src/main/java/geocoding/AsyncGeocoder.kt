package geocoding

import android.content.Context
import android.location.Address
import android.location.Geocoder
import io.reactivex.Observable

/** Reverse geocoding off the main thread: emits the addresses found, nothing when none is found. */
class AsyncGeocoder(private val context: Context) {
    fun getFromLocation(latitude: Double, longitude: Double): Observable<List<Address>> =
        Observable.fromCallable { Geocoder(context).getFromLocation(latitude, longitude, 1).orEmpty() }
            .filter { it.isNotEmpty() }
}
