/*
 * Presenter for one geofence's detail screen that reads and changes geofences only through
 * AppStore actions. Each operation stores a tag in pendingAction and then dispatches.
 * onStateChanged, fed by the store subscription made in attachView, waits for a loaded or failed
 * list state and routes by that tag to the matching view callback before clearing it. The geofence
 * shown is looked up by geofenceId in the store's list at construction and replaced after a FETCH.
 * The store subscription is removed in onDestroy.
 */
package app.geofence2

import app.action.DeleteGeofenceAction
import app.action.FetchGeofencesAction
import app.action.GeofenceCreated
import app.action.GeofenceSelected
import app.geofenceview.GeofenceDetailView
import app.store.StoreSubscriber
import app.state.GeofenceListState
import app.store.AppState
import app.store.AppStore
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Geofence
import com.privalio.ctkit.sdk.data.LatLong
import com.mapbox.geojson.Point

class GeofenceDetailPresenter(private val geofenceId: Int? = null) : BasePresenter2<GeofenceDetailView>(), StoreSubscriber<GeofenceListState> {
    /**
     * Holds "DELETE", "FETCH", "CREATE" or "PATCH" while a request is outstanding. While it holds
     * the empty string, onStateChanged ignores loaded and error states.
     */
    private var pendingAction: String = ""
    /**
     * Renaming the JVM getter and setter stops them from clashing with the explicit getGeofence
     * and setGeofence functions below, which would otherwise have the same JVM signatures.
     */
    @get:JvmName("geofenceValue") @set:JvmName("assignGeofence")
    var geofence : Geofence? = AppStore.instance.state.geofenceListState.geofences.firstOrNull { it.id == geofenceId }
    /**
     * Read once at construction, so createGeofence uses the bike of that moment, unlike
     * fetchGeofence, which reads the current bike.
     */
    private var bikeId = AppStore.instance.state.bikeState.bike?.id

    fun getGeofence(): Geofence? = geofence

    fun setGeofence(geofence: Geofence?) {
        this.geofence = geofence
    }

    override fun attachView(view: GeofenceDetailView) {
        super.attachView(view)
        subscribeToStore()
    }

    private fun subscribeToStore() {
        val appState = AppStore.instance
        // The state is narrowed to geofenceListState and repeated equal states are filtered out,
        // so onStateChanged runs only when that slice changes.
        appState.subscribe(this) { it.select(this::selectGeofenceState).distinct(this::isSameState) }
    }

    private fun isSameState(oldState: GeofenceListState, newState: GeofenceListState) = oldState == newState

    private fun selectGeofenceState(it: AppState) = it.geofenceListState

    override fun onDestroy() {
        AppStore.instance.unsubscribe(this)
        super.onDestroy()
    }

    override fun renderState() {
        geofence?.let { view?.showGeofence(it) }
    }

    fun deleteGeofence() {
        this.pendingAction = "DELETE"
        geofence?.let {
            AppStore.instance.dispatch(DeleteGeofenceAction(it.id))
        }
    }

    fun fetchGeofence() {
        this.pendingAction = "FETCH"
        AppStore.instance.state.bikeState.bike?.let {
            AppStore.instance.dispatch(FetchGeofencesAction(it.id))
        }
    }

    /**
     * This runs on error as well as on success, so each callback except CREATE also fires after a
     * failed request. CREATE takes the last geofence, the one just added, and reports nothing if the
     * list is empty.
     */
    override fun onStateChanged(state: GeofenceListState) {
        if(state.isLoaded || state.error != null) {
            when(this.pendingAction) {
                "DELETE" -> view?.onGeofenceDeleted()
                "FETCH" -> {
                        // Takes the fetched entry with this id (after a failed fetch, the one held) and shows it.
                        geofence = state.geofences.firstOrNull { it.id == geofenceId} ?: geofence
                        renderState()
                }
                "CREATE" -> if(state.error == null) state.geofences.lastOrNull()?.let { view?.onGeofenceCreated(it.id) }
                "PATCH" -> view?.onGeofenceUpdated()
            }
            // Clearing the tag stops later loaded states from repeating the same view callback.
            pendingAction = ""
        }
    }

    fun updateGeofence(name: String, selectedPoint: Point, radius: Int) {
        geofence?.apply {
            // The held geofence object is edited in place, so its new name, center and radius show
            // through geofence before the store replies; a radius of 150 is stored as 150.0.
            this.radius = radius.toDouble()
            this.name = name
            this.center = LatLong().apply {
                this.lat = selectedPoint.latitude()
                this.lon = selectedPoint.longitude()
            }
            pendingAction = "PATCH"
            AppStore.instance.dispatch(GeofenceCreated(this))
        }
    }

    fun createGeofence(name: String, selectedPoint: Point, radius: Int) {
        // Without a bike id, nothing is dispatched and pendingAction is left unchanged.
        bikeId?.let {id ->
            pendingAction = "CREATE"
            AppStore.instance.dispatch(GeofenceSelected(id, Geofence().apply {
                this.name = name
                this.center = LatLong().apply {
                    this.lat = selectedPoint.latitude()
                    this.lon = selectedPoint.longitude()
                }
                this.radius = radius.toDouble()
            }))
        }
    }
}
