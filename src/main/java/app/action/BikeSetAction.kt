package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Bike

/**
 * The bike payload is non-null and read-only after construction.
 */
class BikeSetAction(val payload: Bike) : a_2
