package map

import com.mapbox.maps.MapView
import org.junit.Test

/** The map type of the history map. */
class MapSettingsTest : MapTest() {

    @Test
    fun satelliteChangesTheStyle() {
        openHistory()
        run("tap close_button", "tap map_type_button")
        awaitText("Terrain")
        run("tap Satellite")
        val map = device.find("history_map_view") as MapView
        await("satellite") { map.getMapboxMap().getStyle()?.styleURI == "mapbox://styles/mapbox/satellite-v9" }
        // The panel closes; opened again, it marks the chosen type.
        run("tap map_type_button")
        awaitText("Satellite\" [on]")
    }
}
