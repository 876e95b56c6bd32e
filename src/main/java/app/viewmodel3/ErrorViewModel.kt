/*
 * Mirrors the login slice of AppStore into LiveData. Subscribing at construction makes the store
 * push each LoginState to newState, which copies its error and loading flag, and clearing the
 * ViewModel unsubscribes it.
 */
package app.viewmodel3

import org.rekotlin.StoreSubscriber
import org.rekotlin.Subscription
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.state.LoginState
import app.store.AppState
import app.store.AppStore

class ErrorViewModel : ViewModel(), StoreSubscriber<LoginState> {

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable>
        get() = _error

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    init {
        subscribeToStore()
    }

    /**
     * Narrows the subscription so that newState receives only loginState and not the whole
     * AppState.
     */
    private fun selectState(appState: Subscription<AppState>) = appState.select { state ->
        state.loginState
    }

    override fun newState(state: LoginState) {
        val error = state.error
        // A null error leaves the last posted error in place, so observers keep seeing it.
        if (error != null) {
            _error.value = error
        }
        // This is set on every push, whether or not an error came with it.
        _loading.value = state.isLoading
    }


    fun subscribeToStore() {
        AppStore.instance.subscribe(this, this::selectState)
    }

    /**
     * Unsubscribes so the store no longer calls newState() after clearing.
     */
    override fun onCleared() {
        super.onCleared()
        unsubscribeFromStore()
    }

    fun unsubscribeFromStore() {
        AppStore.instance.unsubscribe(this)
    }

}
