package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Bike

/**
 * The refreshed bike is non-null and cannot be reassigned after construction.
 */
class BikeRefreshedAction(val payload: Bike) : a_2
