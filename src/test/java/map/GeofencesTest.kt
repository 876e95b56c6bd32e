package map

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Geofences from the location tab: the list, the map with statistics, create, edit, delete. */
class GeofencesTest : MapTest() {

    private fun names() = backend.store.table("geofences").map { it.get("name").asString }

    @Test
    fun createWithoutNameEditAndDelete() {
        val tab = openLocationTab()
        assertTrue(tab, tab.contains("Home") && tab.contains("600 m across") && tab.contains("1000 m across"))
        // The phone is in Utrecht; a geofence saved without a name gets the default one.
        run("location 52.08 5.13", "tap geofences_add_button")
        awaitText("New geofence")
        run("tap save_button")
        val created = awaitText("3 of 3")
        assertTrue(created, created.contains("My geofence") && created.contains("300 m across"))
        assertEquals(listOf("Home", "Work", "My geofence"), names())
        assertEquals(52.08, backend.store.table("geofences").last().getAsJsonObject("center").get("lat").asDouble, 1e-3)
        run("back")
        awaitText("Geofences")
        // The pager's first page is the one the start taps on (it lays out its neighbours too).
        run("tap geofence_name")
        val map = awaitText("1 of 3")
        assertTrue(map, map.contains("This month: in 0×, out 0×, 0 min inside"))
        run("tap geofence_edit_button", "type name_input Office", "tap save_button")
        awaitText("Office")
        assertEquals(listOf("Office", "Work", "My geofence"), names())
        run("tap geofence_edit_button", "tap delete_button")
        await("deleted") { names() == listOf("Work", "My geofence") }
    }
}
