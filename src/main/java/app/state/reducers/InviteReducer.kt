/*
 * Keeps two invite lists in a FriendListState, invites and pendingRequests, each with its own
 * loading and loaded flags, plus one shared error. Most actions change only one pair of flags and
 * copy the other pair through; only InviteAction, SelvoVoAction and DeleteFailedAction set both
 * pairs. InviteLoaded, InviteAction and InviteReceivedAction cast the lists to ArrayList and edit
 * them in place, matching entries by userId. InvitesLoaded and InvitesRefreshed replace whole
 * lists. ConnectionFailed and LoadFailed are rewritten as SyncFailedAction and reduced again, so
 * their effect matches that branch.
 */
package app.state.reducers

import app.action.BikeFetched
import app.action.SelvoVoAccepted
import app.action.SelvoVoAction
import app.action.SelvoVoResponseAction
import app.action.BikeUpdated
import app.action.ConnectionFailed
import app.action.DeleteFailed
import app.action.DeleteFailedAction
import app.action.InviteAction
import app.action.InviteLoaded
import app.action.InviteReceivedAction
import app.action.InvitesLoaded
import app.action.InvitesRefreshed
import app.action.LoadFailed
import app.action.SyncFailedAction
import app.state.FriendListState
import app.state.InviteStateFactory
import app.store.Action
import com.privalio.ctkit.sdk.data.InviteModel

/*
* InviteReducer
* 
* Note: Action Types
* 
* BikeFetched 
* BikeUpdated 
* SelvoVoAction 
* SelvoVoAccepted 
* SelvoVoResponseAction
*
*/
object InviteReducer {

    fun reduce(action: Action, state: FriendListState?): FriendListState {
        val nextState = state ?: InviteStateFactory.create()

        return when (action) {
            is InviteLoaded -> {
                val invite = action.invite

                // single throws NoSuchElementException when no invite has this userId and
                // IllegalArgumentException when several do. In either case the reducer call fails
                // instead of returning a state. Otherwise remove drops that one element from the
                // list held by the current state.
                val invites = nextState.invites as ArrayList<InviteModel>
                // exactly one invite of this user is expected
                invites.remove(invites.single { it.userId == invite.userId })

                nextState.copy(
                    isLoadingPendingRequest = nextState.isLoadingPendingRequest,
                    isLoadedPendingRequest = nextState.isLoadedPendingRequest,
                    pendingRequests = nextState.pendingRequests,
                    isLoading = false,
                    isLoaded = true,
                    invites = invites,
                    error = null
                )
            }

            is InviteAction -> {
                val invite = action.invite

                // The action's invite is appended to invites and its matching entry leaves
                // pendingRequests, so the entry moves from one list to the other. Both pairs of
                // flags end in the loaded state. The same single lookup and failure rule as in
                // InviteLoaded applies to pendingRequests.
                val invites = nextState.invites as ArrayList<InviteModel>
                invites.add(invite)

                val pendingRequests = nextState.pendingRequests as ArrayList<InviteModel>
                // exactly one pending request of this user is expected
                pendingRequests.remove(pendingRequests.single { it.userId == invite.userId })

                nextState.copy(
                    isLoadingPendingRequest = false,
                    isLoadedPendingRequest = true,
                    pendingRequests = pendingRequests,
                    isLoading = false,
                    isLoaded = true,
                    invites = invites,
                    error = null
                )
            }

            is SyncFailedAction -> {
                nextState.copy(
                    isLoadingPendingRequest = false,
                    isLoadedPendingRequest = false,
                    pendingRequests = nextState.pendingRequests,
                    isLoading = nextState.isLoading,
                    isLoaded = nextState.isLoaded,
                    invites = nextState.invites,
                    error = action.error
                )
            }

            is InviteReceivedAction -> {
                val invite = action.invite

                // Only pendingRequests and its flags change here. invites, isLoading and isLoaded
                // are copied through.
                val pendingRequests = nextState.pendingRequests as ArrayList<InviteModel>
                // exactly one pending request of this user is expected
                pendingRequests.remove(pendingRequests.single { it.userId == invite.userId })

                nextState.copy(
                    isLoadingPendingRequest = false,
                    isLoadedPendingRequest = true,
                    pendingRequests = pendingRequests,
                    isLoading = nextState.isLoading,
                    isLoaded = nextState.isLoaded,
                    invites = nextState.invites,
                    error = null
                )
            }

            is ConnectionFailed -> {
                // The recursive call keeps one definition of the sync-failure state. It ends after
                // one step because SyncFailedAction matches its own branch.
                reduce(SyncFailedAction(action.error), nextState)
            }

            is LoadFailed -> {
                reduce(SyncFailedAction(action.error), nextState)
            }

            is BikeUpdated -> {
                // Empties pendingRequests and marks them loading while invites stay as they are.
                // InvitesLoaded is the branch that installs a full pendingRequests list.
                nextState.copy(
                    isLoadingPendingRequest = true,
                    isLoadedPendingRequest = false,
                    pendingRequests = mutableListOf(),
                    isLoading = nextState.isLoading,
                    isLoaded = nextState.isLoaded,
                    invites = nextState.invites,
                    error = null
                )
            }

            is BikeFetched -> {
                // Does for invites what BikeUpdated does for pendingRequests: invites are emptied
                // and marked loading. InvitesRefreshed is the branch that replaces them.
                nextState.copy(
                    isLoadingPendingRequest = nextState.isLoadingPendingRequest,
                    isLoadedPendingRequest = nextState.isLoadedPendingRequest,
                    pendingRequests = nextState.pendingRequests,
                    isLoading = true,
                    isLoaded = false,
                    invites = mutableListOf(),
                    error = null
                )
            }

            is InvitesLoaded -> {
                // The action's invites list is stored as pendingRequests, not invites, and the
                // invites list is left untouched.
                nextState.copy(
                    isLoadingPendingRequest = false,
                    isLoadedPendingRequest = true,
                    pendingRequests = action.invites,
                    isLoading = nextState.isLoading,
                    isLoaded = nextState.isLoaded,
                    invites = nextState.invites,
                    error = null
                )
            }
            is InvitesRefreshed -> {
                nextState.copy(
                    isLoadingPendingRequest = nextState.isLoadingPendingRequest,
                    isLoadedPendingRequest = nextState.isLoadedPendingRequest,
                    pendingRequests = nextState.pendingRequests,
                    isLoading = false,
                    isLoaded = true,
                    invites = action.invites,
                    error = null
                )
            }

            is SelvoVoResponseAction -> {
                nextState.copy(
                    isLoadingPendingRequest = true,
                    isLoadedPendingRequest = false,
                    pendingRequests = nextState.pendingRequests,
                    isLoading = nextState.isLoading,
                    isLoaded = nextState.isLoaded,
                    invites = nextState.invites,
                    error = null
                )
            }

            is SelvoVoAction -> {
                nextState.copy(
                    isLoadingPendingRequest = true,
                    isLoadedPendingRequest = false,
                    pendingRequests = nextState.pendingRequests,
                    isLoading = true,
                    isLoaded = false,
                    invites = nextState.invites,
                    error = null
                )
            }

            is SelvoVoAccepted -> {
                nextState.copy(
                    isLoadingPendingRequest = nextState.isLoadingPendingRequest,
                    isLoadedPendingRequest = nextState.isLoadedPendingRequest,
                    pendingRequests = nextState.pendingRequests,
                    isLoading = true,
                    isLoaded = false,
                    invites = nextState.invites,
                    error = null
                )
            }

            is DeleteFailedAction -> {
                // DeleteFailedAction resets both pairs of flags, while DeleteFailed below resets
                // only isLoading and isLoaded. Both store the error and keep both lists.
                nextState.copy(
                    isLoadingPendingRequest = false,
                    isLoadedPendingRequest = false,
                    pendingRequests = nextState.pendingRequests,
                    isLoading = false,
                    isLoaded = false,
                    invites = nextState.invites,
                    error = action.error
                )
            }

            is DeleteFailed -> {
                nextState.copy(
                    isLoadingPendingRequest = nextState.isLoadingPendingRequest,
                    isLoadedPendingRequest = nextState.isLoadedPendingRequest,
                    pendingRequests = nextState.pendingRequests,
                    isLoading = false,
                    isLoaded = false,
                    invites = nextState.invites,
                    error = action.error
                )
            }


            else -> { nextState }
        }
    }
}
