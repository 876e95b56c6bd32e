/*
 * Middleware that turns invite actions for a bike into InviteService calls, and each call's
 * outcome into one follow-up action. Every call follows the same path: the request subscribes on
 * the RxJava I/O scheduler, its success or error callback runs on the Android main thread and
 * dispatches, and the subscription joins AppStore's disposables. The deny path can feed back into
 * this middleware: after a successful denyInvite it dispatches BikeFetched, which this middleware
 * answers with loadBikeInvites. The incoming action reaches next after the request is started,
 * whichever branch matched.
 */
package app.bike3

import app.action.BikeFetched
import app.action.SelvoVoAccepted
import app.action.SelvoVoAction
import app.action.SelvoVoResponseAction
import app.action.BikeUpdated
import app.action.DeleteFailed
import app.action.DeleteFailedAction
import app.action.ErrorAction
import app.action.InviteAction
import app.action.InviteLoadedAction
import app.action.InviteReceivedAction
import app.action.InvitesLoadedAction
import app.action.InvitesRefreshedAction
import app.action.RefreshErrorAction
import app.action.SyncFailedAction
import app.core.AppState
import app.core.AppStore
import app.store.Action
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.service.InviteService

/**
 * Invite middleware.
 *  - On BikeFetched, loads the invites of the bike (InvitesRefreshedAction)
 *  - On BikeUpdated, loads the invites list of the bike (InvitesLoadedAction)
 *  - Handles accepting, answering and revoking invites; a successful answer dispatches BikeFetched again
 *  - Every subscription is handed to the store's disposables
 */
object SelvoVoEpic {

    /**
     * Each matched branch starts exactly one request. SelvoVoAction accepts the invite and
     * SelvoVoAccepted revokes it. Any other action starts nothing and is just forwarded.
     */
    private val epic: ((Action) -> Unit, () -> AppState) -> ((Action) -> Unit) -> (Action) -> Unit = { dispatch, _ ->
        { next ->
            { action ->
                when (action) {
                    is BikeFetched -> {
                        val bike = action.bike
                        loadBikeInvites(bike, dispatch)
                    }
                    is SelvoVoAction -> {
                        acceptSelvoVo(action.bike, action.inviteId, dispatch)
                    }
                    is SelvoVoResponseAction -> {
                        // SelvoVoResponseAction is answered with denyInvite; denySelvoVo is
                        // the only handler here that dispatches a follow-up BikeFetched.
                        denySelvoVo(action.bike, action.inviteId, dispatch)
                    }
                    is SelvoVoAccepted -> {
                        revokeSelvoVo(action.bike, action.inviteId, dispatch)
                    }
                    is BikeUpdated -> {
                        loadBikeUsers(action.bike, dispatch)
                    }
                }
                next(action)
            }
        }
    }

    fun getMiddleware() = epic

    /**
     * Requests the bike's accepted invites. Only the envelope's data is dispatched and its other
     * fields are dropped. A failure becomes RefreshErrorAction, so it can be told apart from the
     * open-invites error.
     */
    fun loadBikeInvites(payload: Bike, dispatch: (Action) -> Unit) {
        val disposable = InviteService().fetchAcceptedInvites(payload).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ envelope -> run {
                dispatch(InvitesRefreshedAction(envelope.data))
            } }, { error -> run {
                dispatch(RefreshErrorAction(error))
            } })
        AppStore.disposables().add(disposable)
    }

    /**
     * Despite the name, this requests open invites rather than users. The envelope's data is
     * dispatched as InvitesLoadedAction, and failures use the generic ErrorAction.
     */
    fun loadBikeUsers(payload: Bike, dispatch: (Action) -> Unit) {
        val disposable = InviteService().fetchOpenInvites(payload).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ envelope -> run {
                dispatch(InvitesLoadedAction(envelope.data))
            }}, { error -> run {
                dispatch(ErrorAction(error))
            } })
        AppStore.disposables().add(disposable)
    }

    /**
     * The invite returned by the service is wrapped as is in InviteAction. A failed accept is
     * reported as DeleteFailedAction, a different class from the DeleteFailed used by revoke.
     */
    fun acceptSelvoVo(payload: Bike, inviteId: String, dispatch: (Action) -> Unit) {
        val disposable = InviteService().acceptInvite(payload, inviteId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ invite -> run {
                dispatch(InviteAction(invite))
            } }, { error -> run {
                dispatch(DeleteFailedAction(error))
            } })
        AppStore.disposables().add(disposable)
    }

    /**
     * Revoking dispatches InviteLoadedAction on success and DeleteFailed on failure; no reload
     * follows.
     */
    fun revokeSelvoVo(payload: Bike, inviteId: String, dispatch: (Action) -> Unit) {
        val disposable = InviteService().revokeInvite(payload, inviteId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ invite -> run {
                dispatch(InviteLoadedAction(invite))
            } }, { error -> run {
                dispatch(DeleteFailed(error))
            } })
        AppStore.disposables().add(disposable)
    }

    /**
     * Unlike accept and revoke, a successful deny produces two actions.
     */
    fun denySelvoVo(payload: Bike, inviteId: String, dispatch: (Action) -> Unit) {
        val disposable = InviteService().denyInvite(payload, inviteId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ invite -> run {
                // InviteReceivedAction goes out first, then BikeFetched with the same bike object
                // that was passed in. The second action starts a reload of accepted invites, so
                // the reload request is issued only after the deny result has been dispatched.
                dispatch(InviteReceivedAction(invite))
                dispatch(BikeFetched(payload))
            } }, { error -> run {
                // On failure only SyncFailedAction is sent, and no reload follows.
                dispatch(SyncFailedAction(error))
            } })
        AppStore.disposables().add(disposable)
    }
}
