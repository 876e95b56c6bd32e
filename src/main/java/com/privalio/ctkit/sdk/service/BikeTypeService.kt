package com.privalio.ctkit.sdk.service

import android.util.Base64
import com.privalio.ctkit.sdk.data.BikeType
import io.reactivex.Observable
import api.ApiProvider

internal class BikeTypeService {

    fun fetchBikeType2(bikeTypeId: Int): Observable<BikeType> =
        ApiProvider
            .ctRestCalls
            .fetchBikeType(bikeTypeId)

    fun fetchBikeTypeByArticleNumber(articleNumber: String): Observable<BikeType> {
        // The article number is sent as Base64 of its UTF-8 bytes (Base64.NO_WRAP, no line break), e.g.
        // "AB" becomes "QUI=".
        return ApiProvider
            .ctRestCalls
            .fetchBikeTypeArticleNumber(Base64.encode(articleNumber.toByteArray(Charsets.UTF_8), Base64.NO_WRAP).toString(Charsets.UTF_8))
            .flatMap { articleNumberBikeType -> fetchBikeType2(articleNumberBikeType.bikeTypeId) }
    }
}
