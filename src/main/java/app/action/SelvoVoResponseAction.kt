package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Bike

/**
 * Carries the bike plus the invite id, which are both required and read-only.
 */
class SelvoVoResponseAction(val payload: Bike, val inviteId: String) : a_2
