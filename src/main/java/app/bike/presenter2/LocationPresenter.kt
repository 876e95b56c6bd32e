/*
 * Passes the store's bike state to a LocationView and shows the selected bike's last location only
 * when its id differs from the one already shown. Construction dispatches a ConnectAction.
 * onAttach subscribes and then dispatches BikeSelected for the current bike, which pushes fresh
 * state into onStateChanged. onDetach clears lastLocation, so the next attach shows the location
 * again, and unsubscribes.
 */
package app.bike.presenter2

import android.os.Handler
import android.os.Looper
import app.action.BikeSelected
import app.action.ConnectAction
import app.bike.view.LocationView
import app.state.BikesState
import app.store.AppStore
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Location

class LocationPresenter : BasePresenter2<LocationView>(), StoreSubscriber<BikesState> {

    private var handler: Handler? = Handler(Looper.getMainLooper())
    /**
     * The JvmName keeps the property getter from clashing with the explicit getLastLocation
     * method, which has the same JVM signature.
     */
    @get:JvmName("lastLocationValue")
    var lastLocation: Location? = null
        private set

    fun getLastLocation(): Location? = lastLocation

    override fun attachView(view: LocationView) = onAttach(view)

    init {
        AppStore.instance.dispatch(ConnectAction())
    }

    override fun onDetach() {
        super.onDetach()
        lastLocation = null
        handler?.removeCallbacksAndMessages(null)
        AppStore.instance.unsubscribe(this)
    }

    override fun updateView() {}

    override fun onStateChanged(state: BikesState) {
        val error = state.error
        if (error != null) {
            view?.onError(error)
        } else {
            // Comparing ids means null-to-null does nothing, while a change from id 5 to id 7
            // stores and shows the new location.
            if (state.loaded && lastLocation?.id != state.bike?.lastLocation?.id) {
                lastLocation = state.bike?.lastLocation
                lastLocation?.let { view?.showLocation(it) }
            }
        }
    }

    fun onAttach(view: LocationView) {
        super.attach(view)
        subscribeToState()
        // Runs after subscribing, so the state that this dispatch produces reaches onStateChanged.
        AppStore.instance.state.bikesState.bike?.let {
            AppStore.instance.dispatch(BikeSelected(it))
        }
    }

    private fun subscribeToState() {
        AppStore.instance.subscribe(this) { appState ->
            appState.select { it.bikesState }
                .skipRepeats { oldState, newState ->
                    oldState == newState
                }
        }
    }
}
