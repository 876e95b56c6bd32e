package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Location

/**
 * payload is private, so only this class can read the list.
 */
class LocationsUpdatedAction(private val payload: List<Location>) : a_2
