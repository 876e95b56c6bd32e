/*
 * Keeps a UserView in step with the user held in the store. attachView binds the view, seeds
 * currentUser from the current state and subscribes with a selector narrowed to userState.
 * Afterwards onStateChanged calls renderUser only when the user changes. detachView unsubscribes.
 */
package ui.user

import app.AppState
import app.AppStore
import app.state.UserState
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.User
import ui.user.view.UserView

class UserStatePresenter : BasePresenter2<UserView>(), StoreSubscriber<UserState> {

    /**
     * Users are compared with equals, so a new but equal User object does not re-render.
     */
    override fun onStateChanged(state: UserState) {

        if(currentUser != state.user) {
            currentUser = state.user

            // Update UI
            view?.renderUser()
        }
    }

    private var currentUser: User? = null

    override fun attachView(view: UserView) {
        super.bindView(view)

        // Seeding before subscribing means a delivered state that still holds this same user does
        // not trigger renderUser.
        currentUser = AppStore.instance.state.userState.user

        observeState()
    }

    fun observeState() {
        AppStore.instance.subscribe(this, createStateSelector())
    }

    private fun createStateSelector(): (appState: Subscription<AppState>)-> Subscription<UserState> {
        // Emissions whose UserState equals the previous one are dropped, so onStateChanged runs
        // only when userState changes.
        return { appState ->
            appState.select { getState(it) }.distinctUntilChanged { oldState, newState ->
                statesEqual(oldState, newState)
            }
        }
    }

    private fun getState(state: AppState): UserState = state.userState

    private fun statesEqual(oldState: UserState, newState: UserState): Boolean {
        return oldState == newState
    }

    override fun onDestroy() {

    }

    override fun detachView() {
        super.detachView()

        // Unsubscribing stops the store from calling onStateChanged after the view is gone.
        AppStore.instance.unsubscribe(this)
    }
}
