package map

import org.junit.Assert.assertTrue
import org.junit.Test

/** The dealers on the history map; a dealer's info card, its phone number dialled. */
class DealersTest : MapTest() {

    @Test
    fun dealerCardFromTheHistoryMap() {
        openHistory()
        run("tap close_button", "tap topbar_subtitle")
        awaitText("Show on the map")
        run("tap Dealers", "tap close_button", "tap history_map_view 52.0915 5.119")
        val card = awaitText("Fietsen Centrum")
        assertTrue(card, card.contains("Oudegracht 1, 3511 AA, UTRECHT") && card.contains("info@centrum.example"))
        assertTrue(run("tap +31 30 000 0001").contains("tel:+31 30 000 0001"))
    }
}
