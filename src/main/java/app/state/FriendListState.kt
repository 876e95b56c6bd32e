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
    ViewState
