package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Bike

/**
 * Pairs the bike with a required invite id string, and both are read-only.
 */
class SelvoVoAction(val payload: Bike, val inviteId: String) : a_2
