package map

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J18: geofences from the location tab: the list, the map with statistics, create, edit, delete. */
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
        run("back", "back")
        awaitText("Geofences")
        run("tap Work")
        val map = awaitText("2 of 3")
        assertTrue(map, map.contains("This month: in 0×, out 0×, 0 min inside"))
        run("tap geofence_edit_button", "type name_input Office", "tap save_button")
        awaitText("Office")
        assertEquals(listOf("Home", "Office", "My geofence"), names())
        run("tap geofence_edit_button", "tap delete_button")
        await("deleted") { names() == listOf("Home", "My geofence") }
    }
}
