/*
 * Wraps a list of Locations in a ReKotlin action; the list stays private.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.Location

class LocationsUpdatedAction(private val payload: List<Location>) : Action
