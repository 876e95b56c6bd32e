/*
 * Runs as a started, unbound service that goes into the foreground with a "getting location"
 * notification, requests high-accuracy fused location updates and passes the last known location
 * to a receiver held in the companion. onCreate stores the shared notification manager before
 * going foreground, because startForegroundLocation needs it to create the channel. Each
 * successful start registers one LastLocationCallback, which removes itself once a non-null
 * location arrives, and onDestroy removes any callbacks still held. The receiver is static, so it
 * is shared across service instances and must be set before the last-location task completes to
 * get the result.
 */
package com.privalio.services.lastlocation

import android.Manifest
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import com.privalio.R
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import logging.Logger
import notification.NotificationHelper
import reporting.BleNotifier

class LastLocationService : Service() {

    companion object {
        /**
         * Static and assigned in onCreate; startForegroundLocation reads it when creating the
         * notification channel.
         */
        private var notificationManager: NotificationManager? = null
        private const val NOTIFICATION_ID = 102
        /**
         * Static receiver; while it is null, every result is dropped by the safe calls.
         */
        private var locationReceiver: LocationReceiver? = null

        fun setLocationReceiver(receiver: LocationReceiver?) {
            LastLocationService.locationReceiver = receiver
        }

        /**
         * Same effect as setLocationReceiver.
         */
        fun setListener(receiver: LocationReceiver?) = setLocationReceiver(receiver)
    }

    /**
     * Assigned only after the permission check passes, so onDestroy has a client to unregister
     * callbacks from.
     */
    private var locationClient: FusedLocationProviderClient? = null
    /**
     * Gets one entry per start that passed the permission check; onDestroy unregisters each entry
     * and then empties the list.
     */
    private val locationCallbacks = mutableListOf<LocationCallback>()

    // Stops the location updates as soon as a location has arrived
    private class LastLocationCallback(
        private val fusedLocationClient: FusedLocationProviderClient
    ) : LocationCallback() {
        // Unregisters this callback once the batch holds a non-null location, so updates end after
        // the first usable fix.
        override fun onLocationResult(locationResult: LocationResult) {
            locationResult.locations.forEach { location ->
                location?.let {
                    fusedLocationClient.removeLocationUpdates(this)
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // A null intent or an unknown action does nothing here, and control falls through to
            // the superclass result.
            when (it.action) {
                "ACTION_START_LAST_LOCATION_SERVICE" -> {
                    startForegroundLocation()
                }

                "ACTION_STOP_LAST_LOCATION_SERVICE" -> {
                    stopTracking()
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun startForegroundLocation() {
        NotificationHelper.createChannel(notificationManager)

        val notification = NotificationHelper.buildNotification(
            this, getString(R.string.getting_location)
        )

        // From API 29 the location foreground-service type is passed; older versions use the
        // overload that takes no type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        } else {
            startForeground(NOTIFICATION_ID, notification.build())
        }

        // Updates every 60 000 ms, but they may arrive as often as every 5 000 ms when other
        // clients request faster updates.
        val locationRequest = LocationRequest.create().apply {
            setInterval(60 * 1000L)
            setFastestInterval(5000)
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(applicationContext)
        val locationCallback = LastLocationCallback(fusedLocationClient)

        // Without fine location permission the service stays in the foreground with its
        // notification but requests no location.
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            fusedLocationClient.requestLocationUpdates(
                locationRequest, locationCallback, Looper.getMainLooper()
            )
            locationClient = fusedLocationClient
            locationCallbacks.add(locationCallback)
            // The cached last location is read separately from the update request; on success it
            // is forwarded with false as the second argument.
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    location.let {
                        locationReceiver?.onLocationReceived(it, false)
                    }
                }
                .addOnFailureListener { e: Exception ->
                    Logger.d(e)
                    // On failure the error is logged and reported, the service stops, and the
                    // receiver gets null with true as the second argument.
                    BleNotifier.notifyError(applicationContext, e)
                    stopSelf()
                    locationReceiver?.onLocationReceived(null, true)
                }
        }
    }

    private fun stopTracking() {
        // Removes the notification and leaves the foreground before the service is stopped.
        stopForeground(true)
        stopSelf()
    }

    /**
     * Binding is not supported, so clients can only use start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Must be set before startForegroundLocation, which passes it to the channel creation.
        notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as android.app.NotificationManager
        // Goes into the foreground as soon as the service is created, before any start intent is
        // handled.
        startForegroundLocation()
    }

    override fun onDestroy() {
        // Unregisters every callback still held so that no updates reach the callbacks after the
        // service is destroyed.
        locationClient?.let { client ->
            locationCallbacks.forEach { client.removeLocationUpdates(it) }
        }
        locationCallbacks.clear()
        super.onDestroy()
    }
}
