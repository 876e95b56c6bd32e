package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.InviteModel

/**
 * Pending requests and invites have separate loading and loaded flags but share one error.
 */
data class FriendListState(
    val isLoadingPendingRequest: Boolean,
    val isLoadedPendingRequest: Boolean,
    val pendingRequests: List<InviteModel>,
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val invites: List<InviteModel>,
    val error: Throwable?
) :
    ViewState {
    /** The invites others sent to this user (the pending requests). */
    val receivedInvites: List<InviteModel> get() = pendingRequests
    val receivedInvitesLoaded: Boolean get() = isLoadedPendingRequest
    /** The invites this user sent. */
    val sentInvites: List<InviteModel> get() = invites
    val sentInvitesLoaded: Boolean get() = isLoaded
    val isUpdating: Boolean get() = isLoadingPendingRequest
}
