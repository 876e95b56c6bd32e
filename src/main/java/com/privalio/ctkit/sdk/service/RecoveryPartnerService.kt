/*
 * Finds a recovery partner for a bike by asking the API for partners filtered by whether the bike
 * is insured, emitting the first one or null. When the insurance API is available, insured means
 * the bike has at least one insurance subscription; otherwise the query is always made as
 * uninsured.
 */
package com.privalio.ctkit.sdk.service

import api.ApiProvider
import api.InsuranceApiHolder
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.RecoveryPartner
import io.reactivex.Observable

class RecoveryPartnerService {

    fun fetchPartnerForBike(bikeId: Int): Observable<RecoveryPartner?> {
        if (InsuranceApiHolder.isAvailable()) {
            return ApiProvider.getApi().fetchBikeWithId(bikeId)
                .flatMap { bike -> fetchBikePartners(bike) }
        } else {
            return fetchPartner2(false)
        }
    }

    private fun fetchBikePartners(bike: Bike): Observable<RecoveryPartner?> {
        val service = SubscriptionService()
        return service.getInsuranceSubscriptions(bike.id).flatMap { list -> hasPartners(list) }
    }

    private fun hasPartners(
        list: List<*>
    ): Observable<RecoveryPartner?> {
        val isInsured: Boolean = list.isEmpty() == false
        return fetchPartner2(isInsured)
    }

    fun fetchPartner2(isInsured: Boolean): Observable<RecoveryPartner?> {
        return ApiProvider.getApi().fetchPartner(isInsured).map { list -> firstPartner(list) }
    }

    /**
     * An empty partner list gives null.
     */
    private fun firstPartner(partners: List<RecoveryPartner>): RecoveryPartner? {
        return partners?.firstOrNull()
    }
}
