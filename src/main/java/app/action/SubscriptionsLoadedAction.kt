package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.CTSubscriptionModel

/**
 * The subscriptions list is non-null, and an empty list is accepted.
 */
class SubscriptionsLoadedAction(val payload: List<CTSubscriptionModel>) : a_2
