/*
 * Shows the selected bike and up to three of its rides from the combined ride and bike state, and
 * polls every 30 seconds by dispatching a bike-refresh CallerAction. onStateChanged reports the
 * ride-list error first, then the bike error, and otherwise renders whatever part is loaded. A new
 * first ride triggers a rideStore refresh, trims the list and calls updateView, which renders the
 * rides and restarts polling. onDetach stops the polling loop and unsubscribes.
 */
package app.bike.presenter2

import android.os.Handler
import android.os.Looper
import app.action.CallerAction
import app.action.RideActionType
import app.bike.view.RideView
import app.state.RidesBikeState
import app.store.AppStore
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Ride

class RidePresenter : BasePresenter2<RideView>(), StoreSubscriber<RidesBikeState> {
    private var rides: List<Ride>? = null
    /**
     * The first ride from the last render; the list is redrawn only when the newest ride differs
     * from it.
     */
    private var lastRide: Ride? = null
    /**
     * Seeded from the store at construction and replaced when a loaded bike state carries a
     * different bike.
     */
    private var bike: Bike? = null
    private var handler: Handler? = Handler(Looper.getMainLooper())

    init {
        bike = AppStore.instance.state.bikesState.bike
    }

    override fun onDetach() {
        handler?.removeCallbacksAndMessages(null)
        AppStore.instance.unsubscribe(this)
        super.onDetach()
    }

    private fun refreshBike() {
        val bike = AppStore.instance.state.bikesState.bike
        bike?.let {
            AppStore.instance.dispatch(CallerAction(it.id, RideActionType.BIKE_REFRESH))
        }
    }

    private fun startPolling() {
        // Removing pending callbacks first stops each new render from stacking another polling
        // loop.
        handler?.removeCallbacksAndMessages(null)
        // Re-posts itself every 30 seconds until the callbacks are removed
        handler?.postDelayed(object : Runnable {
            override fun run() {
                refreshBike()
                handler?.postDelayed(this, 30 * 1000)
            }
        }, 30 * 1000)
    }

    override fun updateView() {
        val rides = this.rides
        // Polling starts only once a non-empty list is shown; an empty list goes through showEmpty
        // and never starts it.
        if (rides != null && rides.isNotEmpty()) {
            view?.showRides(rides)
            startPolling()
        }
    }

    override fun onStateChanged(state: RidesBikeState) {
        // Proceeds when at least one of the two sub-states has finished loading.
        if (!state.ridesListState.isLoading || !state.bikeState.isLoading) {
            // Only one error is shown per state, and the ride-list error takes precedence over the
            // bike error.
            if (state.ridesListState.error != null) {
                view?.onError(state.ridesListState.error)
            } else if (state.bikeState.error != null) {
                view?.onError(state.bikeState.error)
            } else {
                if (state.bikeState.loaded) {
                    if (state.bikeState.bike != bike) {
                        bike = state.bikeState.bike
                    }
                    view?.showBike(bike)
                }

                if (state.ridesListState.loaded) {
                    val rides = state.ridesListState.rides
                    if (rides.isEmpty()) {
                        view?.showEmpty()
                        // Resetting to null makes the next non-empty list count as new and redraw.
                        lastRide = null
                    } else if (lastRide == null || lastRide != rides.first()) {
                        AppStore.instance.state.rideStore.refresh()
                        lastRide = rides.first()

                        this.rides = if (rides.size > 3) {
                            // subList returns a view, which is copied into a new list; for
                            // example, four rides become the first three.
                            ArrayList(rides.subList(0, 3))
                        } else {
                            rides
                        }

                        updateView()
                    }
                }
            }
        }
    }

    fun onAttach(view: RideView) {
        super.attach(view)
        subscribeToState()
    }

    private fun subscribeToState() {
        AppStore.instance.subscribe(this) { appState ->
            appState.select { it.ridesBikeState }
                .skipRepeats { oldState, newState ->
                    oldState == newState
                }
        }
    }
}
