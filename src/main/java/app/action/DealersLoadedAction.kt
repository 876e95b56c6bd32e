/*
 * Wraps a paginated Envelope holding a Dealer list as a ReKotlin store action.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.pagination.Envelope

class DealersLoadedAction(val dealers: Envelope<List<Dealer>>) : Action
