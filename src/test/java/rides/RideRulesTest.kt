/*
 * Robolectric supplies the application context, so the telephony service and a themed view can be
 * built without a device. The list test reaches the presenter only through AppStore: it clears the
 * ride state, attaches a view that records every list of ids it is given, dispatches loaded pages,
 * and then reads the store's ride state directly. The cell test configures the shadow
 * TelephonyManager before CellTracker reads it. The marker test builds 24 hourly statistics and
 * feeds chart entries by their x index.
 */
package rides

import android.content.Context
import android.telephony.TelephonyManager
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.action.RidesClearedAction
import app.action.RidesLoadedAction
import app.location.tracker.CellTracker
import app.rides.presenter.RideListPresenter
import app.state.Period2
import app.state.StatisticType
import app.store.AppStore
import com.github.mikephil.charting.data.Entry
import com.privalio.R
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.data.Statistic
import com.privalio.ctkit.sdk.data.pagination.CTMeta
import com.privalio.ctkit.sdk.data.pagination.Envelope
import listeners.RideListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityGsmBuilder
import org.robolectric.shadows.CellInfoGsmBuilder
import ui.chart.ChartMarkerView
import java.util.Date

/** Rules the ride jobs rest on: paging into the list, the phone's cell reading, the chart marker. */
@RunWith(RobolectricTestRunner::class)
class RideRulesTest {
    /**
     * Serves as the source of the telephony service and as the base context the marker's theme
     * wraps.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Every page shares the same meta apart from the total. The presenter can therefore tell a
     * first page from a second only by the page number carried in the action. Names default to
     * "Ride <id>".
     */
    private fun page(ids: IntRange, total: Int, name: (Int) -> String = { "Ride $it" }) = Envelope<List<Ride>>().apply {
        meta = CTMeta(0, 50, total)
        // Start dates fall one hour per id below a fixed instant, so ascending ids are newest
        // first. For example, id 1 starts 3,600,000 ms before it and id 2 starts 7,200,000 ms
        // before it.
        data = ids.map { id -> Ride().apply { this.id = id; this.name = name(id); startDate = Date(1_800_000_000_000L - id * 3_600_000L) } }
    }

    @Test
    fun theListShowsEachPageAndAReloadKeepsTheOrder() {
        // Gets one entry per showRides call, holding the ids in the order the view received them.
        val shown = ArrayList<List<Int>>()
        // Only showRides records anything. An error or empty callback would show up only as a
        // missing entry in shown.
        val view = object : RideListView {
            override fun showRides(rides: List<Ride>, totalRecords: Int) { shown.add(rides.map { it.id }) }
            override fun onRideListEmpty() {}
            override fun showPlaceholderRide() {}
            override fun onError(throwable: Throwable) {}
        }
        // AppStore.instance outlives a test and this class does not reset it, so earlier ride
        // state is cleared before the presenter attaches.
        AppStore.instance.dispatch(RidesClearedAction())
        val presenter = RideListPresenter()
        presenter.attachView(view)
        // Page 1 covers ids 1 to 50 of 70, and page 2 covers 51 to 70.
        AppStore.instance.dispatch(RidesLoadedAction(page(1..50, 70), 1))
        AppStore.instance.dispatch(RidesLoadedAction(page(51..70, 70), 2))
        // ride 2 was renamed: the first page comes again
        AppStore.instance.dispatch(RidesLoadedAction(page(1..50, 70) { if (it == 2) "Renamed" else "Ride $it" }, 1))
        // Detaching before the asserts stops any later store change from reaching the recording
        // view.
        presenter.detach()

        // The sizes go 50 after page 1, then 70 after page 2, then 70 again after page 1 is
        // reloaded. The reload replaces rides 1 to 50 in place instead of cutting the list back to
        // 50 or growing it to 120.
        assertEquals(listOf(50, 70, 70), shown.map { it.size })
        // The reload keeps the ascending id order, which matches the newest-first start dates.
        assertEquals((1..70).toList(), shown.last())
        // Index 1 holds ride 2 because the list stays in id order, and it carries the reloaded
        // name.
        assertEquals("Renamed", AppStore.instance.state.ridesState.rides[1].name)
        // Reloading page 1 leaves the page number at 2, so loading an earlier page does not move
        // it back.
        assertEquals(2, AppStore.instance.state.ridesState.pageNo)
    }

    @Test
    fun anOperatorCodeWithoutNetworkCodeHasNoMnc() {
        val telephony = context.getSystemService(TelephonyManager::class.java)
        // Three digits give only a mobile country code and leave nothing for a network code, which
        // the test expects as null rather than 0.
        shadowOf(telephony).setNetworkOperator("310")
        // Builds the single GSM cell the shadow reports, with cell id 7 and area code 9.
        val cell = CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(7).setLac(9).build()).build()
        shadowOf(telephony).setAllCellInfo(listOf(cell))

        val gsm = CellTracker.readCellGsm(context)
        assertEquals(310, gsm.mcc)
        assertNull(gsm.mnc)
        assertEquals(7, gsm.cid)
    }

    @Test
    fun theMarkerOfTheLastHourPointsFromTheRightEdge() {
        // Covers 24 one-hour buckets counted from epoch 0, each with distance 2500, so entry x
        // values 0 to 23 map one to one onto them.
        val hours = (0 until 24).map { Statistic(from = Date(it * 3_600_000L), till = Date((it + 1) * 3_600_000L), distance = 2500) }
        // Gives the marker an AppCompat theme to inflate its layout under.
        val themed = android.view.ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat)
        val marker = ChartMarkerView(themed, R.layout.chart_marker, StatisticType.DISTANCE, hours, Period2.DAY)

        // x 23 is the last of the 24 buckets. The right arrow shows, and the x offset is more
        // negative than half the width, placing the marker left of the point.
        marker.refreshContent(Entry(23f, 2500f), null)
        assertEquals(View.VISIBLE, marker.findViewById<View>(R.id.iv_arrow_right).visibility)
        assertTrue(marker.getOffset().x < -marker.width / 2f)

        // x 12 lies mid-range, so the centred arrow is the one shown.
        marker.refreshContent(Entry(12f, 2500f), null)
        assertEquals(View.VISIBLE, marker.findViewById<View>(R.id.iv_arrow_center).visibility)
    }
}
