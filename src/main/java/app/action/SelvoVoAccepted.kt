/*
 * Action pairing the accepted bike with the string id of its invite.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Bike

class SelvoVoAccepted(val bike: Bike, val inviteId: String) : Action
