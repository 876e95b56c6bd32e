package app.check

import android.content.Context
import io.reactivex.Observable

/** One check of what the app needs from the phone (network, permission, Bluetooth, app version): true when it is there. */
interface AvailabilityChecker {
    fun check(context: Context): Observable<Boolean>
}
