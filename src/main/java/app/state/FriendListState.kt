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
    // The names BikeInvitesPresenter reads: received invites are the pending requests, sent ones
    // the invites of friends; the pending requests update while they load.
    val isUpdating: Boolean get() = isLoadingPendingRequest
    val receivedInvitesLoaded: Boolean get() = isLoadedPendingRequest
    val receivedInvites: List<InviteModel> get() = pendingRequests
    val sentInvitesLoaded: Boolean get() = isLoaded
    val sentInvites: List<InviteModel> get() = invites
}
