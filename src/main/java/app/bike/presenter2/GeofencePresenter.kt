/*
 * Shows up to three geofences for the selected bike, taken from the store's geofence state, and
 * re-fetches them every 30 seconds on the main looper. Attaching subscribes to the store. Each
 * finished, loaded state is trimmed and passed to updateView, which renders it and restarts
 * polling; each poll dispatches a fetch whose result comes back through onStateChanged. A
 * not-found CT error with a known bike id dispatches a bike removal instead of showing the error.
 * onDetach must run to stop the repeating runnable and unsubscribe.
 */
package app.bike.presenter2

import android.os.Handler
import android.os.Looper
import app.action.BikeRemoveAction
import app.action.FetchGeofencesAction
import app.bike.view.GeofenceView
import app.error.ErrorMapper
import app.state.GeofenceListState
import app.store.AppStore
import app.store.StoreSubscriber
import app.util.Logger
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Geofence
import com.privalio.ctkit.sdk.errorhandling.CTErrorProtocol
import com.google.firebase.crashlytics.FirebaseCrashlytics

class GeofencePresenter : BasePresenter2<GeofenceView>(), StoreSubscriber<GeofenceListState> {
    /**
     * Holds at most three items once onStateChanged has trimmed them; stays null until the first
     * loaded state, so updateView draws nothing and does not poll before then.
     */
    private var geofences: List<Geofence>? = null

    private var bikeId: Int = 0

    private var handler: Handler? = Handler(Looper.getMainLooper())

    init {
        // Read here and on each refresh; 0 when no bike is selected, which disables bike removal on a not-found error.
        bikeId = AppStore.instance.state.bikesState.bike?.id ?: 0
    }

    private fun startPolling() {
        // Clearing pending callbacks first keeps a single polling loop, because updateView calls
        // this on every loaded state.
        handler?.removeCallbacksAndMessages(null)
        // Re-posts itself every 30 seconds until the callbacks are removed
        handler?.postDelayed(object : Runnable {
            override fun run() {
                refreshBike()
                handler?.postDelayed(this, 30 * 1000)
            }
        }, 30 * 1000)
    }

    /**
     * Also updates bikeId, so a later not-found error removes the bike that is selected now rather
     * than the one selected at construction.
     */
    private fun refreshBike() {
        val bike = AppStore.instance.state.bikesState.bike
        bike?.let {
            bikeId = it.id
            AppStore.instance.dispatch(FetchGeofencesAction(it.id))
        }
    }

    override fun onDetach() {
        handler?.removeCallbacksAndMessages(null)
        AppStore.instance.unsubscribe(this)
        super.onDetach()
    }

    override fun updateView() {
        geofences?.let { geofences ->
            if (geofences.isNotEmpty())
                view?.showGeofences(geofences)
            else
                view?.showEmpty()

            startPolling()
        }
    }

    override fun onStateChanged(state: GeofenceListState) {
        if (!state.isLoading) {
            if (state.error != null) {
                val error = ErrorMapper.map(state.error)
                try {
                    if (error is CTErrorProtocol) {
                        val cterror = ErrorMapper.map(error) as CTErrorProtocol
                        // Only this error code with a nonzero bikeId triggers removal; the return
                        // skips both Crashlytics reporting and view.onError.
                        if (cterror.code == "api.error.404.not-found" && bikeId != 0) {
                            AppStore.instance.dispatch(BikeRemoveAction(bikeId))
                            return
                        } else {
                            FirebaseCrashlytics.getInstance().recordException(state.error)
                        }
                    }
                } catch (e: ClassCastException) {
                    // A failed cast is only logged, and control still falls through to
                    // view.onError below.
                    Logger.d(e)
                }
                view?.onError(state.error)
            } else if (state.isLoaded) {
                // For example, five geofences become a new list of the first three, while three or
                // fewer are passed on unchanged.
                geofences = if (state.geofences.size > 3) {
                    ArrayList(state.geofences.take(3))
                } else {
                    state.geofences
                }

                updateView()
            }
        }
    }

    override fun attachView(view: GeofenceView) = onAttach(view)

    fun onAttach(view: GeofenceView) {
        super.attach(view)
        subscribeToState()
    }

    fun subscribeToState() {
        // skipRepeats compares with ==, so an equal geofenceState does not reach onStateChanged.
        AppStore.instance.subscribe(this) { appState ->
            appState.select { it.geofenceState }
                .skipRepeats { oldState, newState ->
                    oldState == newState
                }
        }
    }
}
