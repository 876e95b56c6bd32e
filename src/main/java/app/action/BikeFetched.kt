/*
 * Action carrying a single bike object returned by a fetch.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Bike

class BikeFetched(val bike: Bike) : Action
