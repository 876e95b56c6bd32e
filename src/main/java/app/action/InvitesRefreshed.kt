/*
 * Open action carrying a refreshed list of invite models, so subclasses can extend it.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.InviteModel

open class InvitesRefreshed(val invites: List<InviteModel>) : Action
