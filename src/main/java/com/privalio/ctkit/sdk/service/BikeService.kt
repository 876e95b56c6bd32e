/*
 * Wraps the bike REST calls from ApiProvider.ctRestCalls in RxJava streams, mostly passing results
 * straight through. fetchBikeFeatures chains two lookups through BikeTypeService: it finds the
 * bike type by article number, then maps it to its features. searchUnregisteredBikes adds a
 * registration flow to each search hit before returning the list.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.ActiveState
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.data.CTBikeHealthModel
import com.privalio.ctkit.sdk.data.SupportRequest
import com.privalio.ctkit.sdk.data.UnregisteredBike
import io.reactivex.Completable
import io.reactivex.Observable
import api.ApiProvider
import types.BikeIdentifierType

internal class BikeService {

    fun fetchAllBikes2(): Observable<List<Bike>> =
        ApiProvider
            .ctRestCalls
            .fetchAllBikes()

    fun fetchBike(id: Int): Observable<Bike> =
        ApiProvider
            .ctRestCalls
            .fetchBikeWithId(id)

    /**
     * Emits nothing of its own. Errors from either BikeTypeService request reach the subscriber
     * unchanged.
     */
    fun fetchBikeFeatures(articleNumber: String): Observable<BikeFeatures> =
        BikeTypeService()
            .fetchBikeTypeByArticleNumber(articleNumber)
            .map { bikeType -> bikeType.features }

    fun requestSupport(activationCode: String): Completable =
        ApiProvider
            .ctRestCalls
            .postSupportRequest(SupportRequest(activationCode))

    fun createBike2(name: String, imei: String, activationCode: String): Observable<Bike> {
        val bike = Bike(
            name = name,
            imei = imei,
            activationCode = activationCode
        )
        return ApiProvider.ctRestCalls.createBike(bike)
    }

    /**
     * The server's response is replaced by the id that was passed in, so the caller learns which
     * bike was removed.
     */
    fun deleteBike2(id: Int): Observable<Int> =
        ApiProvider
            .ctRestCalls
            .deleteBike(id, ActiveState(2))
            .map { _ -> id }

    fun updateBike(bike: Bike): Observable<Bike> =
        ApiProvider
            .ctRestCalls
            .patchBike(bike.id, bike)

    fun searchUnregisteredBikes(activationCode: String): Observable<List<UnregisteredBike>> =
        ApiProvider
            .ctRestCalls
            .searchBike(activationCode)
            .flatMapIterable { bikes -> bikes }
            .map { unregisteredBike ->
                // Falls back to an IMEI bike type when the bike type lookup fails
                val registrationFlow =
                    ApiProvider.ctRestCalls.fetchBikeType(unregisteredBike.bikeTypeId)
                        .onErrorReturn { BikeType(identifierType = BikeIdentifierType.IMEI) }
                        .blockingFirst()
                        .registrationFlow
                // Mutates the search result object itself, not a copy.
                unregisteredBike.registrationFlow = registrationFlow
                unregisteredBike
            }.toList().toObservable()

    /** The bike's health checks, for troubleshooting. */
    fun fetchBikeHealthItems(bikeId: Int): Observable<ArrayList<CTBikeHealthModel>> =
        ApiProvider.ctRestCalls.fetchBikeHealth(bikeId).map { ArrayList(it) }

}

/** The troubleshooting checks use the bike service under this name. */
internal typealias BikeServiceImpl = BikeService
