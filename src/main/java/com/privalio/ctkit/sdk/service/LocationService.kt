/*
 * Fetches a bike's recorded locations between two dates by formatting both as strings and passing
 * them to the ApiProvider client's fetchWithBikeId.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.calls.CntRestCalls
import com.privalio.ctkit.sdk.data.Location
import io.reactivex.Observable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import api.ApiProvider
import contract.LocationContract

class LocationService : LocationContract {

    override fun fetchLocations(bikeId: Int, from: Date, till: Date): Observable<List<Location>> {
        // Both bounds use the JVM default time zone and end in a numeric offset such as +0100.
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        val api: CntRestCalls = ApiProvider.api()

        val fmFrom = format.format(from)
        val fmTill = format.format(till)
        return api.fetchWithBikeId(bikeId, fmFrom, fmTill)
    }

}
