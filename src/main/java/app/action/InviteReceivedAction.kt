package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.InviteModel

/**
 * The received invite is non-null and read-only after construction.
 */
class InviteReceivedAction(val payload: InviteModel) : a_2
