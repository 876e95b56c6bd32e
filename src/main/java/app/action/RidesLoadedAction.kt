/*
 * Wraps a paginated Envelope of Rides, with a private page number, as an action.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.data.pagination.Envelope

class RidesLoadedAction(val rides: Envelope<List<Ride>>, private val page: Int) : Action
