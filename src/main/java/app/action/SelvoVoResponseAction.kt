/*
 * Pairs a Bike with an invite id String in a ReKotlin response action.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.Bike

class SelvoVoResponseAction(val bike: Bike, val inviteId: String) : Action
