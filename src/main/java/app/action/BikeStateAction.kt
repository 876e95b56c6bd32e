/*
 * Wraps a CTBikeStateModel in a ReKotlin action for dispatch to a store.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.CTBikeStateModel

class BikeStateAction(val bikeState: CTBikeStateModel) : Action
