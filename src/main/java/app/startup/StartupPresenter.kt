/*
 * Deletes the account through AuthService and reports the outcome to StartupView by watching the
 * startup slice of the app store. deleteAccount only dispatches an action and sets awaitingResult.
 * onStateChanged then shows an error or success once that slice stops loading. attachView binds
 * the view and subscribes to the store, and detach removes the subscription.
 */
package app.startup

import android.os.Handler
import android.os.Looper
import app.action.UpdateFailedAction
import app.action.UpdateRequestedAction
import app.startup.state.StartupState
import app.startup.view.StartupView
import app.state.AppStore
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.service.AuthService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StartupPresenter : BasePresenter2<StartupView>(), StoreSubscriber<StartupState> {

    private var handler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Set once the delete call returns, so earlier store changes never reach the view; it is
     * cleared after one outcome is reported.
     */
    private var awaitingResult = false

    override fun onDetach() {
    }

    override fun detach() {
        super.detach()
        handler?.removeCallbacksAndMessages(null)
        AppStore.store().unsubscribe(this)
    }

    fun deleteAccount() {
        AuthService().deleteAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    awaitingResult = true
                    AppStore.store().dispatch(UpdateRequestedAction())
                }, {
                    awaitingResult = true
                    AppStore.store().dispatch(UpdateFailedAction(it))
                })
                .also {
                    AppStore.disposables().add(it)
                }
    }

    override fun onStateChanged(state: StartupState) {
        // An error takes precedence over success; if neither holds, the flag stays set for the
        // next state.
        if (!state.isLoading() && awaitingResult) {
            val error = state.error()
            if (error != null) {
                awaitingResult = false
                view?.showError(error)
            } else if (state.isSuccess()) {
                awaitingResult = false
                view?.onStartSucceeded()
            }
        }
    }


    override fun attachView(view: StartupView) {
        super.bindView(view)
        subscribeToAppState()
    }

    private fun subscribeToAppState() {
        AppStore.store().subscribe(this) { appState ->
            appState.select { it.startup }.skipRepeats { oldState, newState ->
                oldState == newState
            }
        }
    }

}
