package app.data

/** The product of a subscription: [types.SubscriptionType]. */
typealias SubscriptionType = types.SubscriptionType
