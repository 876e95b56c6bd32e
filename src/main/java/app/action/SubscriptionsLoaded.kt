/*
 * Action passing its list of subscription models straight to SubscriptionsLoadedAction.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.CTSubscriptionModel

class SubscriptionsLoaded(subscriptions: List<CTSubscriptionModel>) : SubscriptionsLoadedAction(subscriptions)
