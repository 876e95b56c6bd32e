/*
 * Wraps a list of Locations in one ReKotlin action for store dispatch.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.Location

class LocationsLoadedAction(val locations: List<Location>) : Action
