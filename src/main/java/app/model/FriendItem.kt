package app.model

import com.privalio.ctkit.sdk.data.InviteModel

/** A friend of the friend list. */
class FriendItem(val invite: InviteModel)
