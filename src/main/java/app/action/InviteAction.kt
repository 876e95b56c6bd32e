/*
 * Wraps an InviteModel in a ReKotlin action for dispatch to a store.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.InviteModel

class InviteAction(val invite: InviteModel) : Action
