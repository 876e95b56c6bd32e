/*
 * Action passing its list of new subscription models straight to NewSubscriptionsLoadedAction.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.CTNewSubscriptionModel

class NewSubscriptionsLoaded(newSubscriptions: List<CTNewSubscriptionModel>) : NewSubscriptionsLoadedAction(newSubscriptions)
