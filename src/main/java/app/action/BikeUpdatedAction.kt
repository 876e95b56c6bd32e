package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Bike

/**
 * The updated bike is non-null and cannot be reassigned after dispatch.
 */
class BikeUpdatedAction(val payload: Bike) : a_2
