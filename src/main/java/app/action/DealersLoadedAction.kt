package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.pagination.Envelope

/**
 * Dealers arrive wrapped in an Envelope rather than as a bare list.
 */
class DealersLoadedAction(val payload: Envelope<List<Dealer>>) : a_2
