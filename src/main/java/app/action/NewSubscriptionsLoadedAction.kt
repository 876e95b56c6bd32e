/*
 * An open ReKotlin action that wraps a list of CTNewSubscriptionModel, so subclasses can extend
 * it.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.CTNewSubscriptionModel

open class NewSubscriptionsLoadedAction(val newSubscriptions: List<CTNewSubscriptionModel>) : Action
