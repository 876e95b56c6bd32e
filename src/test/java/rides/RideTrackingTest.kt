/*
 * Each test signs in against the backend that BackendTest starts and uses bike 1 as the current
 * bike. RideUpdateForegroundService is started and stopped through Robolectric with intent
 * actions. GPS fixes are fed through the shadow LocationManager, and the main looper's clock is
 * moved on second by second. The checks read the rows the backend stored and the values
 * RideTracker's subjects emitted. The wait helpers sleep in real time between looper steps, giving
 * work outside the main looper time to post back.
 */
package rides

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.action.BikeSetAction
import app.elnovia.RideTracker
import app.store.AppStore
import backend.int
import backend.str
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.services.paag.location.update.RideUpdateForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The phone as GPS, as the ride tab starts it: the ride service sends the phone's fixes and ends the ride. */
class RideTrackingTest : sdk.BackendTest() {
    /**
     * Fetched afresh on each use, so it always names the current test's application.
     */
    private val app: android.app.Application get() = androidx.test.core.app.ApplicationProvider.getApplicationContext()

    /**
     * Polls test, running due main-looper tasks and sleeping 20 ms between checks. It fails with
     * "timed out" after 10 s of wall-clock time, not looper time.
     */
    private fun idleUntil(test: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!test()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The phone's clock moves on a second at a time, while the app's requests come back. */
    private fun advance(seconds: Int) = repeat(seconds) {
        // Each step moves the paused looper clock one second and runs what falls due. The 50 ms
        // sleep makes advance(16) cost about 0.8 s of real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(50)
    }

    private fun fix(lat: Double, lon: Double) {
        val manager = app.getSystemService(LocationManager::class.java)
        // The fix time comes from the wall clock, not the looper clock that advance moves.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })
    }

    /**
     * Keeps only location rows tied to a ride, which are the ones the tracked ride sends.
     */
    private fun locations() = backend.store.where("locations") { it.int("ride_id") != null }

    @Test
    fun aTrackedRideIsSentAndEnded() {
        signIn()
        // Puts bike 1 into the store as the current bike before the service starts.
        AppStore.instance.dispatch(BikeSetAction(BikeService().fetchBike(1).blockingFirst()))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val recorded = ArrayList<Ride>()
        val distances = ArrayList<Double>()

        // Runs create and then the start action with start id 1 on one service instance. The same
        // instance later receives the stop action.
        val service = Robolectric.buildService(RideUpdateForegroundService::class.java,
            Intent(app, RideUpdateForegroundService::class.java).setAction("ACTION_START_FOREGROUND_SERVICE")).create().startCommand(0, 1)
        // The !! makes the test fail at once if no tracker exists after the start.
        val tracker = RideTracker.getOrCreate(app)!!
        // Subscribes after the start, so recorded holds only rides emitted from here on.
        tracker.rideSubject.subscribe { recorded.add(it) }
        tracker.distanceSubject.subscribe { distances.add(it) }
        assertTrue(RideUpdateForegroundService.isRideActive)

        // the first send has no fix yet: the backend refuses it and the tracker tries again
        fix(52.0907, 5.1214)
        // Sixteen simulated seconds let the tracker's retry run once the first fix exists.
        advance(16)
        idleUntil { locations().size == 1 }
        fix(52.1010, 5.0950)
        advance(16)
        // An empty distance list counts as 0, so the wait holds until a positive distance has been
        // emitted alongside the second row.
        idleUntil { locations().size == 2 && distances.lastOrNull() ?: 0.0 > 0 }

        service.get().onStartCommand(Intent(app, RideUpdateForegroundService::class.java).setAction("ACTION_STOP_FOREGROUND_SERVICE"), 0, 2)
        idleUntil { recorded.isNotEmpty() }

        // Looks the ride row up by the emitted ride's id. The !! fails if the backend holds no
        // such row.
        val ride = backend.store.find("rides", recorded[0].id)!!
        assertEquals("phone", ride.str("ride_type"))
        assertNotNull(ride.str("end_date"))
        // Every sent location row must point at this one ride.
        assertEquals(listOf(ride.int("id")), locations().map { it.int("ride_id") }.distinct())
        // distanceTraveled is in metres. The test expects about 2.1 km between the two fixes,
        // within 0.2.
        assertEquals(2.1, recorded[0].distanceTraveled / 1000, 0.2)
        // the tab showed the distance while riding; it is cleared when the ride ends
        assertEquals(2.1, distances.maxOrNull()!!, 0.2)
        assertEquals(0.0, distances.last(), 0.0)
        // Once the stop action is handled, the service no longer reports an active ride.
        assertTrue(!RideUpdateForegroundService.isRideActive)
    }
}
