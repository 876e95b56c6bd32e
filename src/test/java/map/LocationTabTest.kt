package map

import org.junit.Assert.assertTrue
import org.junit.Test

/** The location tab's cards: the bike's last location, its latest rides (a tapped one opens its details), its geofences; the card's map opens the history. */
class LocationTabTest : MapTest() {

    @Test
    fun cardsShowTheBikeAndOpenTheHistory() {
        val tab = openLocationTab()
        assertTrue(tab, tab.contains("Last location") && tab.contains("Monday morning ride") && tab.contains("1000 m across"))
        assertTrue(run("tap Market").contains("rideNameText MaterialTextView \"Market\""))
        run("back")
        run("tap location_map_view 52.09 5.12")
        awaitText("Location history")
    }
}
