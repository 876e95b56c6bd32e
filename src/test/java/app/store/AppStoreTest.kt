package app.store

import androidx.test.core.app.ApplicationProvider
import app.App
import app.action.GeofencesLoaded
import app.action.ResetTripsAction
import app.state.GeofenceListState
import com.privalio.ctkit.sdk.data.Geofence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The store as App creates it: an action reaches its reducer, its middleware and the subscribers. */
@RunWith(RobolectricTestRunner::class)
class AppStoreTest {

    @Test
    fun dispatchedActionsReachReducersMiddlewareAndSubscribers() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is App)
        val store = AppStore.instance
        val seen = mutableListOf<GeofenceListState>()
        val subscriber = object : StoreSubscriber<GeofenceListState> {
            override fun onStateChanged(state: GeofenceListState) {
                seen.add(state)
            }
        }
        store.subscribe(subscriber) { it.select { s -> s.geofenceListState }.skipRepeats() }

        // The reducer: the loaded geofences are in the state (the same store under another name).
        store.dispatch(GeofencesLoaded(arrayListOf(Geofence(id = 7), Geofence(id = 8))))
        assertEquals(listOf(7, 8), store.state.geofenceListState.geofences.map { it.id })
        assertEquals(2, (app.state.AppStore.store().state() as app.state.AppState).geofenceState.geofences.size)

        // The middleware: no reducer handles ResetTripsAction; DashboardEffects turns it into the
        // clearing actions.
        AppStore.dispatch(ResetTripsAction())
        assertTrue(store.state.geofenceListState.geofences.isEmpty())
        assertEquals(listOf(2, 0), seen.drop(seen.size - 2).map { it.geofences.size })

        store.unsubscribe(subscriber)
        store.dispatch(GeofencesLoaded(arrayListOf(Geofence(id = 9))))
        assertEquals(0, seen.last().geofences.size)
    }
}
