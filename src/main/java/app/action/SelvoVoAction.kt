/*
 * Pairs a Bike with an invite id String in one ReKotlin store action.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.Bike

class SelvoVoAction(val bike: Bike, val inviteId: String) : Action
