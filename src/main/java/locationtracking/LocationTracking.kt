package locationtracking

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import app.elnovia.RideTracker
import com.google.android.gms.location.LocationResult

/**
 * The phone's position while a ride is tracked: GPS fixes from the platform's LocationManager go to
 * [RideTracker.locationCallback] (the ride service's callback) and are kept as the last location.
 */
object LocationTracking {
    private var locationManager: LocationManager? = null
    private var last: Location? = null

    private val listener = LocationListener { location ->
        last = location
        RideTracker.locationCallback?.onLocationResult(LocationResult.create(listOf(location)))
    }

    fun setup(context: Context) {
        locationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /** The location permission is asked for by the screen that starts a ride. */
    @SuppressLint("MissingPermission")
    fun startUpdates(context: Context) {
        if (locationManager == null) setup(context)
        try {
            // every fix: the ride tracker reports the latest one every 15 s
            locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper())
        } catch (e: SecurityException) {
            timber.log.Timber.e(e)
        }
    }

    fun stopUpdates() {
        locationManager?.removeUpdates(listener)
        last = null
    }

    /** The latest fix of this ride, else the last position the phone knows, else null. */
    @SuppressLint("MissingPermission")
    fun lastLocation(): Location? = last ?: try {
        locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
    } catch (e: SecurityException) {
        null
    }

    fun currentLocation(): Location? = lastLocation()
}
