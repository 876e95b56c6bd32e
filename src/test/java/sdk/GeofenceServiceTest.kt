/*
 * Reads geofences and visit stats for bike 1 over one day, then creates, updates and deletes a
 * geofence. The list is back to its two entries at the end.
 */
package sdk

import com.privalio.ctkit.sdk.data.LatLong
import com.privalio.ctkit.sdk.service.GeofenceService
import org.junit.Assert.assertEquals
import org.junit.Test

class GeofenceServiceTest : BackendTest() {

    @Test
    fun listsCreatesUpdatesDeletesAndCountsVisits() {
        signIn()
        val service = GeofenceService()
        assertEquals(listOf("Home", "Work"), service.listGeofences(1).blockingFirst().map { it.name })

        // the bike leaves Home at 07:40 and is back at 18:00
        val stats = service.fetchGeofenceStats(1, date("2026-11-16T00:00:00Z"), date("2026-11-17T00:00:00Z")).blockingFirst()
        assertEquals(1, stats.geofenceId)
        assertEquals(1, stats.exits)
        assertEquals(1, stats.entries)
        assertEquals(600L, stats.secondsInside)

        val created = service.createNamedGeofence(1, "Gym", LatLong(52.1, 5.1), 200.0).blockingFirst()
        // The radius is changed on the returned object, and the whole object is sent as the
        // update.
        created.radius = 250.0
        assertEquals(250.0, service.updateGeofence(created).blockingFirst().radius, 0.0)
        // Deleting returns the id, and the list count falls back to two.
        assertEquals(created.id, service.deleteGeofence2(created.id).blockingFirst())
        assertEquals(2, service.listGeofences(1).blockingFirst().size)
    }
}
