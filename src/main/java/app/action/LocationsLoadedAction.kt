package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Location

/**
 * The locations list is non-null, and an empty list is accepted.
 */
class LocationsLoadedAction(val payload: List<Location>) : a_2
