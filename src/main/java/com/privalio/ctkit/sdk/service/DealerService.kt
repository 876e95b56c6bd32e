package com.privalio.ctkit.sdk.service

import api.ApiProvider
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.pagination.Envelope
import io.reactivex.Observable

/** Dealers: pages of all dealers, one dealer, and linking a dealer to a bike. */
class DealerService {

    /** Pages start at 1. */
    fun fetchDealersPage(page: Int, pageSize: Int): Observable<Envelope<List<Dealer>>> =
        ApiProvider.api().fetchDealers((page - 1) * pageSize, pageSize)

    fun getDealers(page: Int): Observable<Envelope<List<Dealer>>> = fetchDealersPage(page, PAGE_SIZE)

    fun fetchDealers(id: Int): Observable<Dealer> = ApiProvider.api().fetchDealer(id)

    /** Makes the dealer the bike's dealer; emits the updated bike. */
    fun fetchDealerBike(dealerId: Int, bikeId: Int): Observable<Bike> = ApiProvider.api().linkDealer(bikeId, dealerId)

    /** The bike has no dealer any more; emits the updated bike. */
    fun unlinkDealer(bikeId: Int): Observable<Bike> = ApiProvider.api().unlinkDealer(bikeId)

    fun fetchBike(bikeId: Int): Observable<Bike> = ApiProvider.api().fetchBikeWithId(bikeId)

    companion object {
        const val PAGE_SIZE = 150
    }
}
