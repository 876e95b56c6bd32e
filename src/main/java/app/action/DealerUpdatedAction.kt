package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Dealer

/**
 * The dealer payload is non-null and fixed once constructed.
 */
class DealerUpdatedAction(val payload: Dealer) : a_2
