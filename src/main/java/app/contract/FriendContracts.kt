package app.contract

import com.privalio.ctkit.sdk.data.InviteModel
import java.util.ArrayList

/**
 * The friend list, as selvovo.BikeInvitesPresenter sees it: sent invites are the friends who share
 * the bike, received ones the pending requests. With neither, the invite screen opens.
 */
interface BikeInvitesView {
    fun setFriends(friends: ArrayList<InviteModel>)
    fun setPendingRequests(pendingRequests: ArrayList<InviteModel>)
    fun showNoFriends()
    fun onLoadFailed()
    fun setBikeName(bikeName: String)
    fun onError(throwable: Throwable)

    fun showSentInvites(invites: ArrayList<InviteModel>) = setFriends(invites)
    fun showNoSentInvites() = showNoFriends()
    fun showReceivedInvites(invites: ArrayList<InviteModel>) = setPendingRequests(invites)
    fun showNoReceivedInvites() = onLoadFailed()
    fun showBikeName(name: String) = setBikeName(name)
}

/** The friend list screen's own controls: back and its bottom action. */
interface FriendListView {
    fun goBack()
    fun onActionClicked()
}

/** Answers to invites: accept or decline a request, revoke the selected friend. */
interface InviteActionListener {
    fun acceptRequest(friend: InviteModel)
    fun rejectRequest(friend: InviteModel)
    fun acceptSelected()
    fun playAnimation()
}

/** A friend was picked in the list. */
interface FriendSelectionListener {
    fun showSelectedFriend(friend: InviteModel)
}
