/*
 * Action carrying the bike object after an update was applied.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Bike

class BikeUpdated(val bike: Bike) : Action
