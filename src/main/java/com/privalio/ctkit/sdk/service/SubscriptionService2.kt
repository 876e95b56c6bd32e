/*
 * Fetches subscription wrappers for a device IMEI and unwraps them into subscription models,
 * stamping each with that IMEI.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.CTNewSubscriptionModel
import com.privalio.ctkit.sdk.data.CTNewSubscriptionWrapperModel
import io.reactivex.Observable
import api.SubscriptionApi

class SubscriptionService2 {

    private fun fetchSubscriptionWrappers(imei: String) : Observable<List<CTNewSubscriptionWrapperModel>> {
        return SubscriptionApi.api().getSubscriptionForBike(imei)
    }
    fun fetchSubscriptionsForImei(imei: String): Observable<List<CTNewSubscriptionModel>> {
        // Collects the unwrapped statuses; it is created once per call, before the request, and
        // filled inside map.
        val castSubscriptionWrapperToSubscriptionModel = emptyList<CTNewSubscriptionModel>().toMutableList()

        return fetchSubscriptionWrappers(imei)
            .map { subscriptionWrapper ->
                for (wrapper in subscriptionWrapper) {
                    val status = wrapper.status
                    // Wrappers with a null status are skipped, so three wrappers with one null
                    // status yield two models; the status object itself is modified to carry the
                    // IMEI.
                    if (status != null) {
                        status.imei = imei
                        castSubscriptionWrapperToSubscriptionModel.add(status)
                    }
                }
                return@map castSubscriptionWrapperToSubscriptionModel
            }
    }
}
