/*
 * Reports through a one-value Observable whether the app holds fine or coarse location permission
 * at the moment check is called.
 */
package app.availability

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.check.AvailabilityChecker
import io.reactivex.Observable

class LocationPermissionChecker : AvailabilityChecker {
    override fun check(context: Context): Observable<Boolean> {
        val fineLocationCheck = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseLocationCheck = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)

        // Either grant is enough, so an app with only coarse location still gets true.
        return if (fineLocationCheck == PackageManager.PERMISSION_GRANTED || coarseLocationCheck == PackageManager.PERMISSION_GRANTED) {
            Observable.just(true)
        } else {
            Observable.just(false)
        }
    }
}
