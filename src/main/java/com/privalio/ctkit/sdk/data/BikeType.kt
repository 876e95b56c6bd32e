package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import registration.RegistrationFlow
import types.BikeIdentifierType

/**
 * A bike model. The registration flow follows from how the model identifies a bike: by IMEI or
 * by frame number only.
 */
data class BikeType(
    @Expose @SerializedName("id") val id: Int = 0,
    @Expose @SerializedName("name") val name: String? = null,
    @Expose @SerializedName("images") val images: List<String>? = null,
    @Expose @SerializedName("features") val features: BikeFeatures? = null,
    @Expose @SerializedName("identifier_type") val identifierType: BikeIdentifierType? = null,
    @Expose @SerializedName("characteristics") val characteristics: Map<String, String>? = null,
    @Expose @SerializedName("second_factor_override") val secondFactorOverride: String? = null,
    @Expose @SerializedName("second_factor_location_image") val secondFactorLocationImage: String? = null,
    @Expose @SerializedName("second_factor_translation_key_override") val secondFactorTranslationKeyOverride: String? = null
) {
    val registrationFlow: RegistrationFlow?
        get() = when (identifierType) {
            BikeIdentifierType.IMEI -> RegistrationFlow.IMEI
            BikeIdentifierType.FRAMENUMBER -> RegistrationFlow.FRAMENUMBER_ONLY
            null -> null
        }
}

/** The answer of the article-number lookup: the bike type that carries that article number. */
data class ArticleNumberBikeType(
    @Expose @SerializedName("article_number") val articleNumber: String? = null,
    @Expose @SerializedName("bike_type_id") val bikeTypeId: Int = 0
)
