/*
 * Action carrying a single ride that has been loaded.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Ride

class RideLoaded(val ride: Ride) : Action
