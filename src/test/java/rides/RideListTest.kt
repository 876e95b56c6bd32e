package rides

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.action.ConnectAction
import app.action.LoginAction
import app.galvonor.GalvoNorFragment
import app.store.AppStore
import backend.int
import backend.iso
import backend.json
import backend.str
import com.privalio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

/** The dashboard's screen containers with its ride tab (until DashboardActivity compiles). */
class RideTabHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.nav_host_fragment; addView(FrameLayout(context).apply { id = R.id.content }) })
        supportFragmentManager.beginTransaction().replace(R.id.content, GalvoNorFragment.newInstance()).commitNow()
    }
}

/** J20: the ride list with month headers and its second page, a ride's details, its summary with rename, rating and delete. */
class RideListTest : account.AccountTest() {
    private fun ride(name: String, meters: Int, start: Long) = backend.store.insert("rides", json("bike_id" to 1, "user_id" to 1,
        "ride_type" to "bike", "name" to name, "distance_traveled" to meters, "start_date" to iso(Date(start)), "end_date" to iso(Date(start + 600_000))))

    @Test
    fun ridesArePagedRenamedRatedAndDeleted() {
        val now = System.currentTimeMillis()
        val short = ride("Short", 60, now - 7_200_000).int("id")!!
        // 60 more rides, two days apart, before the sample's: 65 rides, two pages of 50
        for (i in 0 until 60) ride("Old $i", 1000 + i, 1_790_000_000_000L - i * 172_800_000L)
        AppStore.instance.dispatch(LoginAction("anna@example.com", "anna-pass"))
        device.idle()
        // what the dashboard sends when it opens
        AppStore.instance.dispatch(ConnectAction())
        app.startActivity(Intent(app, RideTabHost::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        run("screen")

        var screen = run("tap allRidesButton")
        assertTrue(screen, screen.contains("monthHeaderText") && screen.contains("nameText MaterialTextView \"Short\""))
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
}
