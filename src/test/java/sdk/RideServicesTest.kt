/*
 * Checks ride paging, track locations, daily statistics and the driving-behaviour report for bike
 * 1. A ride is then created, renamed and deleted, leaving the total at four. Ride 4's measured
 * distance feeds the report's expected total.
 */
package sdk

import com.privalio.ctkit.sdk.service.DrivingBehaviourService
import com.privalio.ctkit.sdk.service.LocationService
import com.privalio.ctkit.sdk.service.RideService2
import com.privalio.ctkit.sdk.service.StatisticsService
import model.DrivingBehaviourType
import org.junit.Assert.assertEquals
import org.junit.Test
import types.StatisticType

class RideServicesTest : BackendTest() {

    @Test
    fun ridesPageNewestFirstAndTheirSums() {
        signIn()
        // With three per page, four rides split into pages of 3 and 1, newest ids first.
        val first = RideService2().fetchRidesPage(1, 1, 3).blockingFirst()
        assertEquals(4, first.meta.totalRecords)
        assertEquals(listOf(4, 3, 2), first.data.map { it.id })
        assertEquals(listOf(1), RideService2().fetchRidesPage(1, 2, 3).blockingFirst().data.map { it.id })

        // ride 4 was stored without a distance: it is measured along the bike's track
        val track = LocationService().fetchLocations(1, date("2026-11-16T07:30:00Z"), date("2026-11-16T08:00:00Z")).blockingFirst()
        assertEquals(4, track.size)
        val ride = RideService2().fetchRide(4).blockingFirst()
        // The distance measured along the track is expected near 3000 m, within 300 m.
        assertEquals(3000.0, ride.distanceTraveled, 300.0)

        val days = StatisticsService().fetchStatistics(1, StatisticType.DAILY, date("2026-11-02T00:00:00Z"), date("2026-11-04T00:00:00Z")).blockingFirst()
        // A day without rides appears as a zero entry rather than being left out.
        assertEquals(listOf(19000, 0), days.map { it.distance })
        // The expected 475 is 25 for each of the first day's 19 km.
        assertEquals(19 * 25, days[0].calories)

        val report = DrivingBehaviourService().fetchDrivingBehaviour2(1, date("2026-11-01T00:00:00Z"), date("2026-11-30T00:00:00Z"), DrivingBehaviourType.DAY_OF_WEEK).blockingFirst()
        assertEquals(4, report.totalRides)
        // The report's total is 23000 plus ride 4's measured distance, within 2, so the measured
        // ride counts in the sum.
        assertEquals(23000 + ride.distanceTraveled, report.totalDistance.toDouble(), 2.0)
    }

    @Test
    fun createsRenamesAndDeletesARide() {
        signIn()
        val ride = RideService2().createRide2(1, date("2026-11-16T07:30:00Z"), date("2026-11-16T08:00:00Z"), "Probe", "bike").blockingFirst()
        ride.name = "Renamed"
        assertEquals("Renamed", RideService2().updateRide(ride).blockingFirst().name)
        assertEquals(ride.id, RideService2().deleteRide2(ride.id).blockingFirst())
        // Back at four rides, the deleted ride no longer counts.
        assertEquals(4, RideService2().fetchRidesPage(1, 1, 50).blockingFirst().meta.totalRecords)
    }
}
