package app.geocoding

import android.content.Context
import android.location.Address
import android.location.Geocoder
import io.reactivex.Observable
import java.util.Locale

/** Looks up the addresses at a place with the phone's geocoder (empty where it knows none). */
class GeocoderHelper(private val context: Context) {

    /** Runs the lookup when subscribed to; at most [maxResults] addresses, nearest first. */
    @Suppress("DEPRECATION")
    fun geocode(lat: Double, lon: Double, maxResults: Int): Observable<List<Address>> = Observable.fromCallable {
        if (!Geocoder.isPresent()) emptyList() else Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, maxResults) ?: emptyList()
    }
}
