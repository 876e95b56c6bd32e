/*
 * Asks the Play in-app update service for update info and emits one Boolean, then completes. It
 * emits false when an update is available and true for any other answer.
 */
package app.availability

import android.content.Context
import app.check.AvailabilityChecker
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import io.reactivex.Observable

class UpdateAvailabilityChecker : AvailabilityChecker {
    override fun check(context: Context): Observable<Boolean> {
        var result = true

        val appUpdateManager = AppUpdateManagerFactory.create(context)
        // The lookup starts when check is called, not when the Observable is subscribed.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Emits the value result holds once the lookup has finished.
        return Observable.create<Boolean> { emitter ->
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    result = false
                }
                emitter.onNext(result)
                emitter.onComplete()
            }
            // A failed lookup emits the default true and completes, rather than signalling an
            // error.
            appUpdateInfoTask.addOnFailureListener {
                emitter.onNext(result)
                emitter.onComplete()
            }
        }
    }
}
