package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.CTSubscriptionModel

/**
 * The list may be empty, and nothing here rejects or filters its entries.
 */
class SubscriptionsLoaded(val subscriptions: List<CTSubscriptionModel>) : Action
