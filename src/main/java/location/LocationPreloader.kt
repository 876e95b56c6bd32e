package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices

/** Asks for the phone's last known location early, so the maps can start from it. */
object LocationPreloader {
    var location: android.location.Location? = null
        private set

    fun preload(context: Context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        LocationServices.getFusedLocationProviderClient(context).lastLocation
            .addOnSuccessListener { if (it != null) location = it }
    }
}
