package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.CTNewSubscriptionModel

/**
 * The new subscriptions list is non-null, but it may be empty.
 */
class NewSubscriptionsLoadedAction(val payload: List<CTNewSubscriptionModel>) : a_2
