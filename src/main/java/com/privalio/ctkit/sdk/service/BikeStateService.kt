/*
 * Reads a bike's state and switches single state flags through the REST API. Each setter sends a
 * one-entry map, so only that flag is written.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.CTBikeStateModel
import io.reactivex.Observable
import api.ApiProvider
import contracts.BikeStateApi

internal class BikeStateService : BikeStateApi {
    /**
     * The server returns a list. An empty list makes states[0] throw, and the stream ends with
     * that error.
     */
    override fun fetchState(bikeId: Int): Observable<CTBikeStateModel> =
            ApiProvider.ctRestCalls
                    .fetchState(bikeId)
                    .map { states -> states[0] }

    fun setEcuLocked(bikeId: Int, locked: Boolean) =
            ApiProvider.ctRestCalls
                    .setState(bikeId, hashMapOf("ecu_locked" to locked))

    fun setPoweredOn(bikeId: Int, poweredOn: Boolean) =
            ApiProvider.ctRestCalls
                    .setState(bikeId, hashMapOf("powered_on" to poweredOn))
}
