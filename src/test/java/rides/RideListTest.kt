package rides

import app.store.AppStore
import backend.int
import backend.iso
import backend.json
import backend.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

/** The ride jobs from the app's start, through the dashboard's ride and health tabs, against the backend stand-in. */
class RideListTest : dashboard.DashboardTest() {
    private fun ride(name: String, meters: Int, start: Long, user: Int = 1) = backend.store.insert("rides", json("bike_id" to 1, "user_id" to user,
        "ride_type" to "bike", "name" to name, "distance_traveled" to meters, "start_date" to iso(Date(start)), "end_date" to iso(Date(start + 600_000))))

    /** The ride list with month headers and its second page, a ride's details, its summary with rename, rating and delete. */
    @Test
    fun ridesArePagedRenamedRatedAndDeleted() {
        val short = ride("Short", 60, System.currentTimeMillis() - 7_200_000).int("id")!!
        // 60 more rides, two days apart, before the sample's: 65 rides, two pages of 50
        for (i in 0 until 60) ride("Old $i", 1000 + i, 1_790_000_000_000L - i * 172_800_000L)
        signIn()
        await("rides") { it.contains("nameText MaterialTextView \"Short\"") }

        var screen = run("tap allRidesButton")
        assertTrue(screen, screen.contains("monthHeaderText") && screen.contains("rideRecyclerView"))
        // another rider's ride (Ben's, on Anna's shared bike) cannot be edited: its owner is to be contacted
        screen = run("tap Market", "tap actionButton")
        assertTrue(screen, screen.contains("contactMessageText") && !screen.contains("rideTitle"))
        run("back")

        screen = run("tap Short", "tap actionButton", "tap rating4", "type rideTitle Sunny loop", "tap doneButton")
        assertTrue(screen, screen.contains("rideNameText MaterialTextView \"Sunny loop\""))
        assertEquals("Sunny loop", backend.store.find("rides", short)!!.str("name"))
        assertEquals(4, backend.store.find("rides", short)!!.int("rating"))

        screen = run("tap actionButton", "tap deleteRideButton", "tap confirmDeleteButton")
        assertNull(backend.store.find("rides", short))
        assertTrue(screen, !screen.contains("Sunny loop"))

        // swiping on loads the second page, older rides under their own month headers
        repeat(30) { if (!screen.contains("Old 59")) screen = run("scroll rideRecyclerView") }
        assertTrue(screen, screen.contains("nameText MaterialTextView \"Old 59\""))
        assertEquals(64, AppStore.instance.state.ridesState.rides.size)
    }

    /** Anna's first bike as a type without connectivity: the phone is its GPS, the dashboard opens on the ride tab. */
    override fun signIn(email: String, password: String): String {
        backend.store.find("bikes", 1)!!.apply { addProperty("bike_type_id", 2); addProperty("article_number", "TL-200") }
        return super.signIn(email, password)
    }

    /** A ride recorded with the phone as GPS from the ride tab, its summary shown when it ends. */
    @Test
    fun aRideIsRecordedWithThePhone() {
        signIn()
        var screen = run("location 52.0907 5.1214", "tap startRideButton", "wait 10", "location 52.1010 5.0950", "wait 10")
        assertTrue(screen, screen.contains("stopRideButton"))
        screen = run("tap stopRideButton")
        assertTrue(screen, screen.contains("maxSpeedText") && screen.contains("rideTitle"))
        val ride = backend.store.where("rides") { it.str("ride_type") == "phone" }.single()
        assertNotNull(ride.str("end_date"))
    }

    /** The health tab's statistics and driving report; there is no period after the current one. */
    @Test
    fun theHealthTabShowsStatisticsAndReports() {
        signIn()
        run("tap nav_health")
        var screen = await("report") { it.contains("reportText MaterialTextView \"Your rides") }
        val period = Regex("periodText MaterialTextView \"([^\"]*)\"").find(screen)!!.groupValues[1]
        screen = run("tap nextPeriodButton")
        assertTrue(screen, screen.contains("periodText MaterialTextView \"$period\""))
        screen = run("tap previousPeriodButton")
        assertTrue(screen, !screen.contains("periodText MaterialTextView \"$period\"") && screen.contains("averageText"))
        // the store keeps the period: back to the current one
        screen = run("tap nextPeriodButton")
        assertTrue(screen, screen.contains("periodText MaterialTextView \"$period\""))
    }
}
