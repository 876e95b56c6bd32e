/*
 * Starts and stops the last-location foreground service. The listener is registered through the
 * service's static setter before the start intent is sent, and it is cleared before the stop
 * intent. Both directions go through startForegroundService, and the intent action tells the
 * service which to do.
 */
package app.subscription

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.privalio.services.lastlocation.LastLocationService
import com.privalio.services.lastlocation.LocationReceiver

object LastLocationController {

    fun startLastLocationService(context: Context, lastLocationListener: LocationReceiver) {
        LastLocationService.setListener(lastLocationListener)

        val intent = Intent(context, LastLocationService::class.java)
        intent.action = "ACTION_START_LAST_LOCATION_SERVICE"
        ContextCompat.startForegroundService(context, intent)
    }

    fun stopLastLocationService(context: Context) {
        LastLocationService.setListener(null)

        val intent = Intent(context, LastLocationService::class.java)
        intent.action = "ACTION_STOP_LAST_LOCATION_SERVICE"
        ContextCompat.startForegroundService(context, intent)
    }
}
