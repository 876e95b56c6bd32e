/*
 * A foreground lifecycle service that drives the RideTracker instance it gets from
 * RideTracker.getOrCreate. onCreate installs a location callback on the RideTracker companion that
 * forwards each location to the tracker and emits 1 on its error subject when location becomes
 * unavailable. The start action marks the ride active, starts the tracker and posts an ongoing
 * notification. The stop action pauses tracking and ends the service. Removing the task also
 * pauses tracking, but the service keeps running. isRideActive sits in the companion, so other
 * code can read it without holding a service instance.
 */
package com.privalio.services.paag.location.update

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.lifecycle.LifecycleService
import com.privalio.R
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import ridenotification.RideNotificationHelper
import app.elnovia.RideTracker

class RideUpdateForegroundService : LifecycleService() {

    /**
     * Readable from outside but only assigned in onCreate.
     */
    var rideTracker: RideTracker? = null
        private set

    companion object {
        /**
         * Static flag that is true from the start action until pauseTracking runs.
         */
        var isRideActive = false
            private set
        private var notificationManager: NotificationManager? = null
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // The companion serves as the factory, and onCreate replaces its locationCallback property
        // each time it runs.
        val factory = RideTracker
        rideTracker = factory.getOrCreate(this)

        factory.locationCallback = (object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Forwards each location in the batch to the tracker in delivery order.
                for (location in locationResult.locations) {
                    rideTracker?.onLocationUpdate(location)
                }
            }

            override fun onLocationAvailability(availability: LocationAvailability) {
                // Only the loss of location is reported; nothing is emitted when location becomes
                // available again.
                if (!availability.isLocationAvailable) {
                    // Reports that no location is available
                    rideTracker?.errorMaskSubject?.onNext(1)
                    super.onLocationAvailability(availability)
                }
            }
        })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            when (it.action) {
                "ACTION_START_FOREGROUND_SERVICE" -> startElnoVia()
                "ACTION_STOP_FOREGROUND_SERVICE" -> stopForegroundService()
            }
        }
        // LifecycleService's onStartCommand also dispatches the lifecycle start event, so the
        // super call is kept.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Tracking pauses when the task is swiped away, but the service itself is not stopped
        // here.
        pauseTracking()
        super.onTaskRemoved(rootIntent)
    }

    private fun startElnoVia() {
        isRideActive = true
        // The channel id must match the one given to buildNotification below.
        RideNotificationHelper.createChannel(notificationManager, "elnoViaChannel")

        rideTracker?.start()

        val notification = RideNotificationHelper.buildNotification(
            this, getString(R.string.ride_is_active), "elnoViaChannel"
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 101 is the notification id for this service; on API 29 and later the location type
            // is declared as well.
            startForeground(
                101, notification.build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        } else {
            startForeground(101, notification.build())
        }
    }

    private fun pauseTracking() {
        isRideActive = false
        rideTracker?.stop()
    }

    private fun stopForegroundService() {
        pauseTracking()
        stopSelf()
    }
}
