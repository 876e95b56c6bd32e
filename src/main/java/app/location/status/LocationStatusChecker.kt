/*
 * Returns null when there is no LocationManager. Otherwise the returned Observable reads the
 * setting again on each subscription.
 */
package app.location.status

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import io.reactivex.Observable

/** Whether the phone's location services are on. */
object LocationStatusChecker {
    fun isEnabled(context: Context): Observable<Boolean>? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return Observable.fromCallable { LocationManagerCompat.isLocationEnabled(manager) }
    }
}
