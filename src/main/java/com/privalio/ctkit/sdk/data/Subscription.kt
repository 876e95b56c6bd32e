package com.privalio.ctkit.sdk.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The subscriptions of the insurance API. */
typealias Subscription = CTSubscriptionModel

data class Insurance(
    @Expose @SerializedName("provider") val provider: String? = null,
    @Expose @SerializedName("policy_number") val policyNumber: String? = null
)

/** Body that claims a bike's subscriptions for the current user. */
class ClaimBikeId {
    @Expose @SerializedName("bike_id") var bikeId: Int = 0
}
