package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.data.pagination.Envelope

/**
 * page is private, so only payload is readable outside this class.
 */
class RidesLoadedAction(val payload: Envelope<List<Ride>>, private val page: Int) : a_2
