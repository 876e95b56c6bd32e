/*
 * Open action carrying a list of loaded invite models, so subclasses can extend it.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.InviteModel

open class InvitesLoaded(val invites: List<InviteModel>) : Action
