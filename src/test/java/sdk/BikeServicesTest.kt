/*
 * Covers the bike, feature, state and battery services for the first sample user, and registration
 * of an unregistered bike by the second. The registration test creates the bike, checks it can no
 * longer be found by its code, and deletes it again. The user's bike list is thereby back to how
 * it started.
 */
package sdk

import com.privalio.ctkit.sdk.service.BatteryService
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.BikeStateService
import com.privalio.ctkit.sdk.service.BikeTypeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import registration.RegistrationFlow

class BikeServicesTest : BackendTest() {

    @Test
    fun bikesTypesStateAndBattery() {
        signIn()
        // The bikes arrive in the order asserted, and the first one is the one the further calls
        // use.
        val bikes = BikeService().fetchAllBikes2().blockingFirst()
        assertEquals(listOf("Blue commuter", "Weekend bike"), bikes.map { it.name })
        val bike = bikes[0]
        assertTrue(bike.isOwner)
        assertEquals(52.0907, bike.lastLocation!!.lat, 1e-6)
        assertTrue(bikes[1].stolen)

        assertTrue(BikeService().fetchBikeFeatures(bike.articleNumber!!).blockingFirst().bluetooth!!)
        val state = BikeStateService().fetchState(bike.id).blockingFirst()
        assertTrue(state.isDigitalLockLocked!!)
        // The expected 108 is written as 120 × 90 / 100, where 90 is the battery percentage the
        // current battery state reports below.
        assertEquals(120 * 90 / 100, state.getRange())
        // The call returns a map, whose ecu_locked entry reads back the value just sent.
        assertEquals(false, BikeStateService().setEcuLocked(bike.id, false).blockingFirst()["ecu_locked"])

        // The two-hour window yields three samples, with the percentages falling.
        val stats = BatteryService().fetchBatteryStats2(bike.id, date("2026-11-16T07:00:00Z"), date("2026-11-16T09:00:00Z")).blockingFirst()
        assertEquals(listOf(100, 92, 85), stats.map { it.batteryPercentage })
        assertEquals(900, stats[0].secondsInRide)
        assertEquals(90, BatteryService().fetchCurrentBatteryState2(bike.id).blockingFirst().batteryPercentage)
    }

    @Test
    fun registersABikeByItsActivationCode() {
        signIn("ben@example.com", "ben-pass")
        // single() requires exactly one unregistered bike for the code.
        val found = BikeService().searchUnregisteredBikes("ACT-4711").blockingFirst().single()
        assertEquals(RegistrationFlow.IMEI, found.registrationFlow)
        // The type and frame number asserted next are not among the arguments, so they come from
        // the backend's record for the code.
        val bike = BikeService().createBike2("New bike", "356938035643833", "ACT-4711").blockingFirst()
        assertEquals("City Connect", bike.bikeType)
        assertEquals("FR-4711", bike.frameNumber)
        // Once registered, the code no longer finds an unregistered bike.
        assertTrue(BikeService().searchUnregisteredBikes("ACT-4711").blockingFirst().isEmpty())
        // Deleting returns the id, and the bike then drops out of the user's list.
        assertEquals(bike.id, BikeService().deleteBike2(bike.id).blockingFirst())
        assertFalse(BikeService().fetchAllBikes2().blockingFirst().any { it.id == bike.id })
    }
}
