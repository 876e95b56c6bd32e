/*
 * Presenter for the geofence list. On attach it subscribes to the store's geofence list state and
 * asks for the current bike's geofences. onStateChanged shows the error and the list once loading
 * is over.
 */
package app.geofence2

import app.action.FetchGeofencesAction
import app.geofenceview.GeofenceListView
import app.store.StoreSubscriber
import app.state.GeofenceListState
import app.store.AppState
import app.store.AppStore
import base.BasePresenter2

class GeofenceListPresenter : BasePresenter2<GeofenceListView>(), StoreSubscriber<GeofenceListState>{
    private fun subscribeToStore() {
        val appState = AppStore.instance
        appState.subscribe(this) { it.select(this::selectGeofenceState).distinct(this::isSameState) }
    }

    private fun isSameState(oldState: GeofenceListState, newState: GeofenceListState) = oldState == newState

    private fun selectGeofenceState(it: AppState) = it.geofenceListState

    override fun onDestroy() {
        AppStore.instance.unsubscribe(this)
        super.onDestroy()
    }

    override fun renderState() {

    }

    override fun onStateChanged(state: GeofenceListState) {
        with(state) {
            // Nothing is shown while loading. Afterwards, an error and a loaded list are reported
            // independently, so both can appear for one state.
            if (!state.isLoading) {
                state.error?.let { view?.showError(it) }
                if (state.isLoaded) {
                    view?.showGeofences(state.geofences)
                }
            }
        }
    }

    override fun attachView(view: GeofenceListView) {
        super.attachView(view)
        // Subscribing before dispatching lets the state changes caused by the fetch reach
        // onStateChanged; without a bike, no fetch is sent.
        subscribeToStore()
        AppStore.instance.state.bikeState.bike?.let {
            AppStore.instance.dispatch(FetchGeofencesAction(it.id))
        }
    }
}
