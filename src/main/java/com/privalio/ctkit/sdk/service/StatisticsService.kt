/*
 * Requests a bike's statistics of one type between two dates. The date bounds and the device's
 * time zone ID are sent with the request.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.Statistic
import io.reactivex.Observable
import api.ApiProvider
import types.StatisticType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class StatisticsService {

    private fun formatDate(date: Date): String {
        // A new formatter is built on each call and uses the default time zone. Z writes the
        // offset without a colon, such as +0530.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        return formatter.format(date)
    }

    fun fetchStatistics(
        bikeId: Int,
        statisticType: StatisticType,
        from: Date,
        to: Date
    ): Observable<List<Statistic>> {

        var timeZoneName = TimeZone.getDefault().id

        // Asia/Calcutta is an alias of Asia/Kolkata in the tz database, so the request always uses
        // the Kolkata name.
        if ("Asia/Calcutta" == timeZoneName) timeZoneName = "Asia/Kolkata"

        return ApiProvider.ctRestCalls.fetchStatisticsWithBikeId(
            bikeId,
            statisticType.query,
            formatDate(from),
            formatDate(to),
            timeZoneName
        )
    }
}
