/*
 * Wraps a list of Bikes in one ReKotlin action for store dispatch.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.Bike

class BikesLoadedAction(val bikes: List<Bike>) : Action
