package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Bike

/**
 * payload is private, so no code outside this class can read it.
 */
class BikeAction(private val payload: Bike) : a_2
