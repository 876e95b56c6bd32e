package map

import app.store.AppStore
import filter.FilterType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The location history's welcome pages, then its filters: the route of the day and the dealers. */
class HistoryTest : MapTest() {

    @Test
    fun welcomePagesLeadToTheFilters() {
        openHistory()
        run("tap welcome_next", "tap welcome_next")
        assertTrue(awaitText("Range").contains("Done"))
        val filters = run("tap welcome_next")
        assertTrue(filters, filters.contains("Route of the day\" [on]") && filters.contains("Today") && filters.contains("Dealers\" [off]"))
        // The bike reported nothing today: the route stays empty, the dealers come.
        run("tap Dealers")
        awaitText("No locations of Blue commuter on this day")
        await("dealers") { AppStore.instance.state.vehicleState.dealers.size == 3 }
        assertEquals(listOf(FilterType.ROUTE, FilterType.DEALER), AppStore.instance.state.vehicleState.enabledFilters)
    }
}
