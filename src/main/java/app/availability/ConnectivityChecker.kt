/*
 * Reports through a one-value Observable whether the active network offers Wi-Fi, cellular or VPN
 * transport. It yields false when there is no ConnectivityManager or no capabilities for the
 * active network.
 */
package app.availability

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.check.AvailabilityChecker
import io.reactivex.Observable

class ConnectivityChecker : AvailabilityChecker {
    override fun check(context: Context): Observable<Boolean> {
        var result = false
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (connectivityManager != null) {
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Other transports, such as Ethernet or Bluetooth, count as unavailable.
            result = capabilities != null &&
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
        }
        return Observable.just(result)
    }
}
