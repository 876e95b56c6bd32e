/*
 * Sends a bike's ride data to the ApiProvider client: active time, ride end and location records.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.CTPhoneRide
import com.privalio.ctkit.sdk.data.CTPhoneRideMeta
import com.privalio.ctkit.sdk.data.Ride
import io.reactivex.Completable
import io.reactivex.Observable
import api.ApiProvider

class RideService {
    fun postActiveTime(bikeId: Int, fromTime: Int?, tillTime: Int?): Completable {
        val meta = CTPhoneRideMeta(fromTime, tillTime)
        return ApiProvider.api().postActiveTimeOrError(bikeId, meta)
    }

    fun endRide2(bikeId: Int, activeTime: Int?, targetCaloriesBurned: Int?) : Observable<Ride> {
        // The same CTPhoneRideMeta type carries activeTime and targetCaloriesBurned here, in the
        // two positions that postActiveTime fills with fromTime and tillTime.
        return ApiProvider.api().endRide(bikeId, CTPhoneRideMeta(activeTime, targetCaloriesBurned))
    }

    fun registerLocation2(bikeId: Int, phoneRide: CTPhoneRide): Completable {
        return ApiProvider.api().registerLocation(bikeId, phoneRide)
    }
}
