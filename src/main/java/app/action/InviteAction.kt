package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.InviteModel

/**
 * The invite payload is non-null and read-only once built.
 */
class InviteAction(val payload: InviteModel) : a_2
