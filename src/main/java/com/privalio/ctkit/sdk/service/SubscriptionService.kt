/*
 * Reads a bike's subscriptions for the current user from the insurance API, narrows them to active
 * insurance ones, and claims a bike through the main API.
 */
package com.privalio.ctkit.sdk.service

import api.ApiProvider
import api.InsuranceApiHolder
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.CTSubscriptionModel
import com.privalio.ctkit.sdk.data.ClaimBikeId
import io.reactivex.Completable
import io.reactivex.Observable
import types.SubscriptionType

class SubscriptionService {

    fun getInsuranceSubscriptions(bikeId: Int): Observable<List<CTSubscriptionModel>> {
        return filterInsuranceSubscriptions(bikeId)
    }

    private fun isActiveInsurance(it: CTSubscriptionModel): Boolean {
        // The comparison with true makes a null or false flag count as inactive.
        return it.type == SubscriptionType.INSURANCE && it.active == true
    }

    private fun filterInsuranceSubscriptions(bikeId: Int): Observable<List<CTSubscriptionModel>> {
        // Lists are flattened, filtered and regathered. toList waits for the source to complete,
        // so one list, empty if nothing matched, is emitted at the end.
        return fetchSubscriptions(bikeId).flatMapIterable { it ->it }.filter { it ->
            isActiveInsurance(it)}.toList().toObservable()
    }

    fun fetchSubscriptions(bikeId: Int): Observable<List<CTSubscriptionModel>> {
        return InsuranceApiHolder.run {
            this.service().getSubscriptions(this.userId(), bikeId).map {it}
        }
    }

    fun claimBike(bike: Bike): Completable {
        // Non-owners get a Completable that completes at once, with no request sent.
        return if (bike.isOwner) {
            ClaimBikeId().run {
                this.bikeId = bike.id
                ApiProvider.api().claim(this)
            }
        } else {
            Completable.complete()
        }
    }
}
