package contract

import com.privalio.ctkit.sdk.data.Geofence
import io.reactivex.Observable

/** The geofences of a bike. */
interface GeofenceContract {
    fun listGeofences(bikeId: Int): Observable<List<Geofence>>
}
