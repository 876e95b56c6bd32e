/*
 * Feeds a RideListView from the ridesState slice of the app store. Attaching a view subscribes to
 * the store, and updates pass on only when the slice differs from the previous one. Detaching
 * unsubscribes before the base detach. Each update is ignored while loading. Otherwise it shows an
 * error if one is present, or rides or an empty state when the loaded list differs from the last
 * one shown. loadMoreRides dispatches a load-more action for the selected bike.
 */
package app.rides.presenter

import app.action.CallerAction
import app.action.RideActionType
import app.rides.view.RideListView
import app.state.RidesListState
import app.store.AppState
import app.store.AppStore
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Ride

class RideListPresenter : BasePresenter2<RideListView>(), StoreSubscriber<RidesListState> {
    private var totalRecords: Int = 0
    private var rides: List<Ride> = ArrayList()

    /**
     * Store subscription
     */
    private fun subscribeToStore() {
        AppStore.getInstance().subscribe<RidesListState>(this) { appState -> selectRideState(appState) }
    }

    /**
     * Subscribe to the ridestate
     */
    private fun selectRideState(appState: Subscription<AppState>): Subscription<RidesListState> {
        // Equality uses the state's equals, so an equal state never reaches onStateChanged.
        return appState.select { state -> selectRidesFromAppState(state) }.distinctUntilChanged { oldRideState, newRideState ->
            areRidesStatesEqual(oldRideState, newRideState)
        }
    }

    /**
     * Select the ridestate from the appstate
     */
    private fun selectRidesFromAppState(appState: AppState): RidesListState {
        return appState.ridesState
    }

    /**
     * Compare previous and new state for changes
     */
    private fun areRidesStatesEqual(oldRideState: RidesListState, newRideState: RidesListState) = oldRideState == newRideState

    override fun detach() {
        AppStore.getInstance().unsubscribe(this)
        super.detach()
    }

    override fun onViewReady() {
    }

    fun loadMoreRides() {
        // Nothing is dispatched when no bike is selected.
        AppStore.getInstance().state.bikeState.selectedBike?.let { selectedBike ->
            AppStore.getInstance().dispatch(CallerAction(selectedBike.id, RideActionType.LOAD_MORE))
        }
    }

    override fun onStateChanged(ridesListState: RidesListState) {
        if (!ridesListState.loading) {
            when {
                // An error takes priority over loaded data, even when rides are present.
                ridesListState.error != null ->
                    view?.onError(ridesListState.error)
                ridesListState.loaded && ridesListState.rides != rides -> {

                    // When meta is absent, the previous total is kept and passed to showRides.
                    ridesListState.meta?.let { meta ->
                        totalRecords = meta.totalRecords
                    }

                    // An empty list shows the empty state but leaves rides unchanged, so the last
                    // non-empty list remains the comparison for the next update.
                    if (ridesListState.rides.isNotEmpty()) {
                        rides = ridesListState.rides
                        view?.showRides(ridesListState.rides, totalRecords)
                    } else {
                        view?.showEmptyState()
                    }

                }
            }
        }
    }

    override fun attachView(view: RideListView) {
        super.attachView(view)
        subscribeToStore()
    }
}
