/*
 * Wraps an updated Bike in a ReKotlin action for dispatch to a store.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.Bike

class BikeUpdatedAction(val bike: Bike) : Action
