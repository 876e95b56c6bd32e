/*
 * Creates, reads, pages, updates and deletes rides through the shared API, and builds a name key
 * for a ride from its start date.
 */
package com.privalio.ctkit.sdk.service

import api.ApiProvider
import com.privalio.ctkit.sdk.data.ActiveState
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.data.pagination.Envelope
import io.reactivex.Observable
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime

class RideService2 {

    fun createRide2(
        bikeId: Int,
        startDate: Date,
        endDate: Date,
        name: String,
        type: String
    ): Observable<Ride> {
        val ride = Ride()
        ride.bikeId = bikeId
        ride.startDate = startDate
        ride.endDate = endDate
        ride.name = name
        ride.rideType = type
        return ApiProvider.getApi().createRide(bikeId, ride)
    }

    fun deleteRide2(rideId: Int): Observable<Int> {
        // Emits the requested rideId once the delete call responds; the ride in the response is
        // discarded by rideIdOf.
        return ApiProvider.getApi().deleteRide(rideId, ActiveState(2)).map { ride -> rideIdOf(rideId, ride) }
    }

    private fun rideIdOf(rideId: Int, ride: Ride): Int {
        return rideId
    }


    fun fetchRidesPage(bikeId: Int, page: Int, perPage: Int): Observable<Envelope<List<Ride>>> {
        // The page is 1-based and turned into an item offset: page 3 with perPage 20 gives offset
        // 40, and page 1 gives 0; rides come newest start date first.
        return ApiProvider.getApi().fetchAllRidesPaginated(bikeId, (perPage * (page - 1)), perPage, arrayOf("start_date;desc"))
    }

    fun fetchRide(rideId: Int): Observable<Ride> {
        return ApiProvider.getApi().fetchRideWithId(rideId)
    }

    fun buildRideName(ride: Ride): String {
        val day: String = dayOfWeekName(ride.startDate)
        val time = DateTime(ride.startDate)
        val timeOfDay: String = timeOfDayName(time)

        // e.g., ride_name_monday_evening
        return "ride_name_${day}_${timeOfDay}"
    }

    private fun dayOfWeekName(date: Date?): String {
        if (date == null) return "unknown"
        val calendar = Calendar.getInstance()
        calendar.time = date
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday in the default time zone, so a
        // Monday gives 2, index 1, "monday".
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        return arrayOf(
            "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"
        )[dayOfWeek - 1]
    }

    private fun timeOfDayName(time: DateTime?): String {
        val hour = time?.hourOfDay
        // Hours fall into six-hour blocks: 19 is in 18..23 and gives "evening"; a null hour
        // matches no range and gives "day".
        return when (hour) {
            in 0..5 -> "night"
            in 6..11 -> "morning"
            in 12..17 -> "afternoon"
            in 18..23 -> "evening"
            else -> "day"
        }
    }

    fun updateRide(ride: Ride): Observable<Ride> {
        return ApiProvider.getApi().patchRide(ride.id, ride)
    }

    fun updatePhoneRide(bikeId: Int, ride: Ride): Observable<Ride> {
        // Unlike updateRide, the phone ride patch is addressed by both the bike id and the ride
        // id.
        return ApiProvider.getApi().patchPhoneRide(bikeId, ride.id, ride)
    }

}
