/*
 * Action carrying the ride chosen as the current selection.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Ride

class RideSelected(val ride: Ride) : Action
