/*
 * Open action carrying one invite model, so subclasses can extend it.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.InviteModel

open class InviteLoaded(val invite: InviteModel) : Action
