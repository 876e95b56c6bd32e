/*
 * Wraps an updated Dealer in a ReKotlin action for dispatch to a store.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.Dealer

class DealerUpdatedAction(val dealer: Dealer) : Action
