/*
 * Tells whether the app holds any location permission. hasLocationPermission is the only public
 * check. It returns true when either coarse or fine location is granted, comparing
 * checkSelfPermission with PERMISSION_GRANTED.
 */
package app.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class LocationPermissions {

    companion object {

        private fun hasCoarseLocation(context: Context): Boolean {
            return hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        private fun hasFineLocation(context: Context): Boolean {
            return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        }

        private fun hasPermission(context: Context, permission: String): Boolean {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        public fun hasLocationPermission(context: Context): Boolean {
            // Fine location is checked only when coarse is denied.
            return hasCoarseLocation(context) || hasFineLocation(context)
        }
    }

}
