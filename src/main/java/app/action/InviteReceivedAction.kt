/*
 * Wraps a received InviteModel in a ReKotlin action for store dispatch.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.InviteModel

class InviteReceivedAction(val invite: InviteModel) : Action
