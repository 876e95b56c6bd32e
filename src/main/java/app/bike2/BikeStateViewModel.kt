/*
 * Watches the bikes slice of the app store and sets bikeRegistered to true once bikes have
 * finished loading and at least one exists. startObserving resets the bikes state after
 * subscribing, and observation stops on that first match or when the view model is cleared.
 */
package app.bike2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.action.BikesResetAction
import app.state.BikesState
import app.store.AppState
import app.store.AppStore
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import base.BaseViewModel

class BikeStateViewModel : BaseViewModel(), StoreSubscriber<BikesState> {

    private val registered: MutableLiveData<Boolean> = MutableLiveData()

    private fun subscribe() {
        AppStore.instance.subscribe(this) { selectBikeState(it) }
    }

    private fun selectBikeState(appState: Subscription<AppState>): Subscription<BikesState> {
        return appState.select { it.bikes }
    }

    private fun unsubscribe() {
        AppStore.instance.unsubscribe(this)
    }

    override fun onCleared() {
        super.onCleared()
        unsubscribe()
    }

    val bikeRegistered: LiveData<Boolean>
        get() = registered

    override fun onStateChanged(state: BikesState) {
        if (!state.isLoading && state.isLoaded && state.bikes.isNotEmpty()) {
            registered.value = true
            unsubscribe()
        }
    }

    fun startObserving() {
        // Unsubscribing first keeps repeated calls from leaving a second subscription.
        unsubscribe()
        subscribe()
        AppStore.instance.dispatch(BikesResetAction())
    }

}
