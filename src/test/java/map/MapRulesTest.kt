/*
 * Checks the map bound helpers: location bounds must order their corners by coordinate, and dealer
 * bounds must cover every dealer that has a location.
 */
package map

import app.geo.GeoUtils
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.LatLong
import com.privalio.ctkit.sdk.data.Location
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The map's bounds: what a fitted camera must take in. */
@RunWith(RobolectricTestRunner::class)
class MapRulesTest {

    @Test
    fun boundsOfLocationsPutLongitudeFirst() {
        val bounds = GeoUtils.boundsOfLocations(listOf(Location(lat = 52.0, lon = 5.0), Location(lat = 51.0, lon = 6.0)))!!
        // The southwest corner takes the lower longitude from one point and the lower latitude
        // from the other.
        assertEquals(5.0, bounds.southwest.longitude(), 0.0)
        assertEquals(51.0, bounds.southwest.latitude(), 0.0)
        assertEquals(6.0, bounds.northeast.longitude(), 0.0)
        assertEquals(52.0, bounds.northeast.latitude(), 0.0)
    }

    @Test
    fun dealerBoundsTakeInEveryDealer() {
        val dealers = listOf(50.0 to 5.0, 53.0 to 5.1, 51.0 to 4.0, 52.0 to 6.0)
            .mapIndexed { i, (lat, lon) -> Dealer(id = i, location = LatLong(lat, lon)) } + Dealer(id = 9)
        // Dealer 9 has no location and is skipped by the check below, yet the bounds must still
        // come back non-null.
        val bounds = app.subscription.GeoUtils.dealerBounds(dealers)!!
        dealers.mapNotNull { it.location }.forEach {
            assertTrue("$it", bounds.contains(com.google.android.gms.maps.model.LatLng(it.lat, it.lon)))
        }
    }
}
