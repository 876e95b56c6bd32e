package com.privalio.ctkit.sdk.service

import api.ApiProvider
import api.InsuranceApiHolder
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.RecoveryPartner
import io.reactivex.Observable as m_2

class RecoveryPartnerService {

    /**
     * Without the insurance API the partner is fetched as uninsured; otherwise the bike counts as
     * insured when it has any insurance subscription.
     */
    fun fetchPartnerForBike(bikeId: Int): m_2<RecoveryPartner?> {
        if (InsuranceApiHolder.isAvailable()) {
            return ApiProvider.getApi().fetchBikeWithId(bikeId)
                .flatMap { bike -> fetchBikePartners(bike) }
        } else {
            return fetchPartner2(false)
        }
    }

    private fun fetchBikePartners(bike: Bike): m_2<RecoveryPartner?> {
        val service = SubscriptionService()
        return service.getInsuranceSubscriptions(bike.id).flatMap { list -> hasPartners(list) }
    }

    private fun hasPartners(
        list: List<*>
    ): m_2<RecoveryPartner?> {
        val isInsured: Boolean = list.isEmpty() == false
        return fetchPartner2(isInsured)
    }

    fun fetchPartner2(isInsured: Boolean): m_2<RecoveryPartner?> {
        return ApiProvider.getApi().fetchPartner(isInsured).map { list -> firstPartner(list) }
    }

    /**
     * Only the first partner is used; an empty list yields null.
     */
    private fun firstPartner(partners: List<RecoveryPartner>): RecoveryPartner? {
        return partners?.firstOrNull()
    }
}
