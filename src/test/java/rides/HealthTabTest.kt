package rides

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.action.BikeSetAction
import app.action.DisconnectAction
import app.action.ModelLoadedAction
import app.bike3.StatisticsRangeEpic
import app.state.BikeStatusRepository
import app.state.Period2
import app.store.AppStore
import backend.int
import backend.iso
import backend.json
import com.privalio.R
import com.privalio.ctkit.sdk.service.BikeService
import health.HealthStatisticDashboardFragment
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone

/** The health tab compares this month's rides with last month's and shows the driving reports. */
class HealthTabTest : sdk.BackendTest() {

    /**
     * Moves a UTC calendar back monthsBack months, then sets the day and the hour at minute 0;
     * seconds and milliseconds stay those of now. Because the day is set after the month move,
     * day(1, 5, 0) run on the 31st still lands on the 5th of the month before.
     */
    private fun day(monthsBack: Int, day: Int, hour: Int) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        add(Calendar.MONTH, -monthsBack)
        set(Calendar.DAY_OF_MONTH, day)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
    }.time

    /**
     * Each ride lasts one hour, from 00:00 to 01:00 of that day, on bike 1 for user 1.
     */
    private fun ride(monthsBack: Int, day: Int, meters: Int) = backend.store.insert("rides", json(
        "bike_id" to 1, "user_id" to 1, "ride_type" to "bike", "distance_traveled" to meters,
        "start_date" to iso(day(monthsBack, day, 0)), "end_date" to iso(day(monthsBack, day, 1))))

    @Test
    fun comparesTheMonthWithTheOneBeforeAndPagesThroughPeriods() {
        // Bike 1's sample rides are removed first, so only the three below count: this month two
        // rides of 10 and 5 km on the 1st, and last month one of 20 km.
        backend.store.table("rides").removeIf { it.int("bike_id") == 1 }
        ride(0, 1, 10000)
        ride(0, 1, 5000)
        ride(1, 5, 20000)
        signIn()
        AppStore.instance.dispatch(BikeSetAction(BikeService().fetchBike(1).blockingFirst()))
        // what the dashboard sends when the health tab is picked
        AppStore.instance.dispatch(DisconnectAction())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, HealthStatisticDashboardFragment.newInstance()).commitNow()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // Polls for at most ten seconds of real time; on timeout the message carries the period,
        // average and report texts that were showing.
        fun idleUntil(test: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!test()) {
                check(System.currentTimeMillis() < end) { "timed out: " + text(R.id.periodText) + " / " + text(R.id.averageText) + " / " + text(R.id.reportText) }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }

        // the previous test's statistics may still be shown until this bike's come
        idleUntil { text(R.id.reportText).startsWith("Your rides: 2") && text(R.id.averageText) == "Average: 15.0 km -25%" }
        // Worked numbers: the 1st's 15 km against last month's 20 km gives (15 - 20) / 20 = -25%,
        // and 375 kcal for 15 km is 25 kcal per km.
        assertTrue(text(R.id.monthSummaryText), text(R.id.monthSummaryText).startsWith("This month: 2 rides, 15.0 km, 375 kcal"))
        // the day's 15 km against last month's 20 km: average and first day
        assertEquals("Average: 15.0 km -25%", text(R.id.averageText))
        assertEquals("Top: 15.0 km -25%", text(R.id.topValueText))
        assertTrue(text(R.id.reportText), text(R.id.reportText).startsWith("Your rides: 2, 15.0 km"))
        val thisMonth = text(R.id.periodText)

        activity.findViewById<View>(R.id.typeCaloriesButton).performClick()
        assertEquals("Average: 375.0 kcal -25%", text(R.id.averageText))

        activity.findViewById<View>(R.id.previousPeriodButton).performClick()
        idleUntil { text(R.id.periodText) != thisMonth && AppStore.instance.state.comparisonState.isLoaded }
        // Last month's 20 km shows as 500 kcal; its comparison text is empty, leaving only the
        // trailing space.
        assertEquals("Average: 500.0 kcal ", text(R.id.averageText))

        // forward twice: there is no period after this month, so it stays
        activity.findViewById<View>(R.id.nextPeriodButton).performClick()
        idleUntil { text(R.id.periodText) == thisMonth && AppStore.instance.state.comparisonState.isLoaded }
        // A second step forward from the current month waits only for the load and must leave the
        // period unchanged.
        activity.findViewById<View>(R.id.nextPeriodButton).performClick()
        idleUntil { AppStore.instance.state.comparisonState.isLoaded }
        assertEquals(thisMonth, text(R.id.periodText))
    }

    @Test
    fun theMonthBeforeIsComparedUpToItsLastDay() {
        // Sets bike 1's creation date well before the November loaded below.
        backend.store.find("bikes", 1)!!.addProperty("creation_date", "2020-01-01T00:00:00Z")
        signIn()
        AppStore.instance.dispatch(BikeSetAction(BikeService().fetchBike(1).blockingFirst()))
        // November of last year, a 30-day month after a 31-day one
        val november = Calendar.getInstance().apply { add(Calendar.YEAR, -1); set(Calendar.MONTH, Calendar.NOVEMBER); set(Calendar.DAY_OF_MONTH, 15) }.time
        var loaded: BikeStatusRepository? = null
        // The callback ignores every action except ModelLoadedAction. The model's current list
        // must hold 30 entries for November and its previous list 31 for October.
        StatisticsRangeEpic.loadIntervalStatistics(november, Period2.MONTH) { if (it is ModelLoadedAction) loaded = it.model }
        val end = System.currentTimeMillis() + 10_000
        // If ten seconds pass with no model, loaded!! below fails the test.
        while (loaded == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(30, loaded!!.current.size)
        assertEquals(31, loaded!!.previous.size)
    }

    /** Offline, a failed statistics load must not reach the process-wide error handler (which ends the app). */
    @Test
    fun anOfflineLoadDoesNotEndTheApp() {
        signIn()
        AppStore.instance.dispatch(BikeSetAction(BikeService().fetchBike(1).blockingFirst()))
        // The bike is fetched before the backend stops, so only the statistics load runs offline.
        backend.stop()
        val errors = ArrayList<Throwable>()
        val handler = RxJavaPlugins.getErrorHandler()
        // Errors that reach RxJava's global handler are collected instead; the finally restores
        // the previous handler even if the load throws.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            StatisticsRangeEpic.loadIntervalStatistics(java.util.Date(), Period2.MONTH) { }
            val end = System.currentTimeMillis() + 2_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        } finally {
            RxJavaPlugins.setErrorHandler(handler)
        }
        // An empty list means the failed load was handled inside its own chain.
        assertEquals(listOf<Throwable>(), errors)
    }
}
