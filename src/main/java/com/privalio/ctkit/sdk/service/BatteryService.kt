/*
 * Fetches a bike's battery statistics for a date range and its current battery state from the
 * ApiProvider client, sending the dates as formatted strings.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.CTBatteryStatisticsModel
import com.privalio.ctkit.sdk.data.CTCurrentBatteryStateModel
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import api.ApiProvider

class BatteryService {
    private fun formatDate(date: Date): String {
        // Uses the JVM default time zone, ending in an offset such as +0100; one formatter per
        // call, as SimpleDateFormat is not thread-safe.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        return formatter.format(date)
    }

    fun fetchBatteryStats2(bikeId: Int, from: Date, till: Date) : Observable<List<CTBatteryStatisticsModel>> {
        return ApiProvider.api().fetchBatteryStats(bikeId,
            formatDate(from),
            formatDate(till))
    }

    fun fetchCurrentBatteryState2(bikeId: Int): Observable<CTCurrentBatteryStateModel> {
        return ApiProvider.api().fetchCurrentBatteryState(bikeId)
    }
}
