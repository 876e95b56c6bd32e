/*
 * Wraps a loaded BikeType in a ReKotlin action for dispatch to a store.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.BikeType

class BikeTypeLoadedAction(val bikeType: BikeType) : Action
