/*
 * Shows the sent and received invites of the bike selected in the app store, and turns the user's
 * accept, decline and cancel choices into store actions. On attach it subscribes to the store's
 * friend list state and dispatches fetch actions. Each settled state update copies the loaded
 * lists and redraws the view. The subscription is removed in onCleared.
 */
package selvovo

import app.action.BikeFetched
import app.action.BikeUpdated
import app.action.SelvoVoAccepted
import app.action.SelvoVoAction
import app.action.SelvoVoResponseAction
import app.state.AppState
import app.state.AppStore
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import app.state.FriendListState
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.InviteModel
import java.util.ArrayList
import app.contract.BikeInvitesView

class BikeInvitesPresenter : BasePresenter2<BikeInvitesView>(), StoreSubscriber<FriendListState> {

    private var bike: Bike? = null

    private var sentInvites: ArrayList<InviteModel>? = null
    private var receivedInvites: ArrayList<InviteModel>? = null

    init {
        AppStore.getStore().state.bikeState.selectedBike?.let {
            this.bike = it
        }
    }

    private fun observeAppState() {
        AppStore.getStore()
                .subscribe(this) {
                    appState -> mapAppState(appState)
                }
    }

    /**
     * Only a friend list state that differs, by equality, from the previous one reaches
     * onStateChanged.
     */
    private fun mapAppState(appState: Subscription<AppState>): Subscription<FriendListState> {
        return appState
                .select { it.friendListState }
                .skipRepeats { oldState: FriendListState, newState: FriendListState -> oldState == newState }
    }

    override fun onCleared() {
        AppStore.getStore().unsubscribe(this)
        super.onCleared()
    }

    /**
     * A list that is still null, never loaded, leaves the view untouched, while an empty list
     * shows its empty state.
     */
    override fun updateView() {
        receivedInvites?.let {
            if (it.isEmpty()) {
                view?.showNoReceivedInvites()
            } else {
                view?.showReceivedInvites(it)
            }
        }

        sentInvites?.let { sent ->
            if (sent.isEmpty()) {
                view?.showNoSentInvites()
            } else {
                view?.showSentInvites(sent)
            }
        }
    }

    override fun onStateChanged(state: FriendListState) {
        // States in the middle of loading or updating are ignored, so the view only sees settled
        // lists.
        if (state.isLoading || state.isUpdating) {
            return
        } else {
            if (state.receivedInvitesLoaded) {
                // The cast needs the state to hold an ArrayList. A list is replaced only when its
                // loaded flag is set; otherwise the earlier list is kept.
                receivedInvites = state.receivedInvites as ArrayList<InviteModel>
            }
            if (state.sentInvitesLoaded) {
                sentInvites = state.sentInvites as ArrayList<InviteModel>
            }

            val error = state.error
            // Only an error whose message contains maxacceptedreached is shown, and then the lists
            // are not redrawn. Any other error is not shown, and the view is simply redrawn.
            if (error != null && error.message?.contains("maxacceptedreached") == true) {
                view?.onError(error)
            } else {
                updateView()
            }
        }
    }

    /**
     * With no selected bike, the accept, decline and cancel calls dispatch nothing.
     */
    fun acceptInvite(inviteId: String) {
        bike?.let {
            AppStore.getStore().dispatch(
                    SelvoVoAction(it, inviteId)
            )
        }
    }

    fun declineInvite(inviteId: String) {
        bike?.let {
            AppStore.getStore().dispatch(
                    SelvoVoResponseAction(it, inviteId)
            )
        }    }

    fun cancelInvite(inviteId: String) {
        bike?.let {
            AppStore.getStore().dispatch(
                    SelvoVoAccepted(it, inviteId)
            )
        }    }

    override fun attachView(v: BikeInvitesView) {
        super.attachView(v)
        observeAppState()
        // The lists are loaded for this bike: friends (accepted invites) and requests (open ones).
        bike?.let { AppStore.getStore().dispatch(BikeFetched(it)); AppStore.getStore().dispatch(BikeUpdated(it)) }
        bike?.name?.let { view?.showBikeName(it) }
    }

}
