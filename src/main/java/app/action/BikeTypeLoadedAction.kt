package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.BikeType

/**
 * The bike type payload is non-null and read-only after construction.
 */
class BikeTypeLoadedAction(val payload: BikeType) : a_2
