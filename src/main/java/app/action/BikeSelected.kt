/*
 * Action carrying the bike chosen as the current selection.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Bike

class BikeSelected(val bike: Bike) : Action
