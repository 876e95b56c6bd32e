package com.privalio.services.lastlocation

import android.location.Location

/**
 * Takes the phone's location from LastLocationService: null with forced true when none could be
 * had. A receiver overrides one of the two names.
 */
interface LocationReceiver {
    fun onLocationReceived(location: Location?, forced: Boolean) = onLocationChanged(location, forced)

    fun onLocationChanged(location: Location?, animate: Boolean) {}
}
