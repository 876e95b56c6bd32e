package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Bike

/**
 * The bikes list is non-null, and an empty list is accepted.
 */
class BikesLoadedAction(val payload: List<Bike>) : a_2
