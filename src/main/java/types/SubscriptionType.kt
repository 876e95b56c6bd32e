package types

import com.google.gson.annotations.SerializedName

/** The product of a subscription, read from its product_type_id. */
enum class SubscriptionType {
    @SerializedName("1") CONNECTIVITY,
    @SerializedName("2") INSURANCE
}
