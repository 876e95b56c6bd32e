/*
 * Carries a bike as a String value in a ReKotlin store action.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.Bike

class BikeAction(val bike: String) : Action
