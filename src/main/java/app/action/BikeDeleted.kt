/*
 * Action carrying the bike that was deleted, as a whole object.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Bike

class BikeDeleted(val bike: Bike) : Action
