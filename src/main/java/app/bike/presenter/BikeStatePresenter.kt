/*
 * Updates a bike state screen from the bike slice of the store: features, digital lock position
 * and whether the lock control is enabled. It subscribes on attach through a selector that
 * forwards only unequal states, and unsubscribes on detach. updateView does nothing, so every view
 * call comes from onStateChanged.
 */
package app.bike.presenter

import bikeview.BikeStateView
import app.AppState
import app.AppStore
import app.state.BikeState
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import app.subscription.SubscriptionChecker
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.CTBikeStateModel

class BikeStatePresenter:BasePresenter2<BikeStateView>(), StoreSubscriber<BikeState> {

    /**
     * Last model shown, used to skip lock updates when the model has not changed.
     */
    private var bikeState:CTBikeStateModel? = null

    companion object{
        private fun bikeStateSelector(appState: Subscription<AppState>): Subscription<BikeState> {
            return appState.select(Companion::selectBikeState).
                    distinctUntilChanged(Companion::isSameState)
        }

        private fun selectBikeState(appState: AppState): BikeState{
            return appState.bikeState()
        }

        private fun isSameState(oldState: BikeState, newState: BikeState): Boolean {
            return oldState == newState
        }
    }

    private fun subscribeToStore() {
        AppStore.instance.subscribe(this, BikeStatePresenter.Companion::bikeStateSelector)
    }

    override fun detachView() {
        AppStore.instance.unsubscribe(this)
        super.detachView()
    }

    override fun updateView() {}


    override fun onStateChanged(state: BikeState) {
        // A features error returns before features, lock state or lock enablement are shown.
        state.featuresState().error?.let {
            view?.onError(it)
            return
        }
        if (state.featuresState().isLoaded) {
            state.featuresState().features?.let {
                view?.showFeatures(it)
            }
        }
        if (state.modelState().isLoaded) {
            state.modelState().model?.let {
                if (bikeState != it)  {
                   bikeState = it
                    // A null lock flag counts as unlocked.
                    val isCurrentlyLocked = it.isDigitalLockLocked == true
                    view?.setDigitalLockLocked(isCurrentlyLocked)
                }
            }
        }
        if (state.featuresState().isLoaded) {
            state.featuresState().features?.let {
                // Blocking needs no connectivity subscription plus nonConnected false, powerToggle
                // false and digitalLock true; a null in any flag keeps the lock enabled, e.g.
                // powerToggle null enables it even without a subscription.
                val shouldBlock = !SubscriptionChecker.hasConnectivitySubscription() && (it.nonConnected == false) && (it.powerToggle == false) && (it.digitalLock == true)
                view?.setLockEnabled(!shouldBlock)
            }
        }
    }

    override fun attach(view: BikeStateView) {
        super.attachView(view)
        subscribeToStore()
    }
}
