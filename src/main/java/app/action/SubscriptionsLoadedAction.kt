/*
 * An open ReKotlin action that wraps a list of CTSubscriptionModel, so subclasses can extend it.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.CTSubscriptionModel

open class SubscriptionsLoadedAction(val subscriptions: List<CTSubscriptionModel>) : Action
