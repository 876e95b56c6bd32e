/*
 * Reads on each subscription whether location services are on. A missing LocationManager counts as
 * off. The private constructor leaves the shared instance as the only one.
 */
package app.device

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import io.reactivex.Observable

/** Whether the phone's location services are on. */
class LocationStateChecker private constructor() {
    fun observeState(context: Context): Observable<Boolean> = Observable.fromCallable {
        (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.let { LocationManagerCompat.isLocationEnabled(it) } == true
    }

    companion object {
        val instance = LocationStateChecker()
    }
}
