package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.CTBikeStateModel

/**
 * The bike state payload is non-null and cannot be reassigned.
 */
class BikeStateAction(val payload: CTBikeStateModel) : a_2
