/*
 * Shows one assistance marker on the map. At construction the base class creates a GeoJSON source,
 * an empty feature list and an icon symbol layer. Each renderComponent call makes the given
 * location the only tracked item and points the source at it.
 */
package app.map.overlay

import app.R
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.privalio.ctkit.sdk.data.Location
import com.google.gson.JsonElement
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import app.maplayer.SymbolLayer

class AssistanceMarkerComponent(
        style: Style,
        context: Context
) : MapComponent<Location, String>(style, context) {

    companion object {
        const val MARKER_ICON_NAME = "ASSISTANCE_MARKER_ICON"

        const val MARKER_SOURCE = "ASSISTANCE_MARKER_SOURCE"
        const val MARKER_SYMBOL_LAYER = "ASSISTANCE_SYMBOL_LAYER"
    }

    override fun initFeatures() {
        features[MARKER_SOURCE] = arrayListOf()
    }

    override fun initLayers() {
        addMarkerLayer()
    }

    override fun initSources() {
        initSource(style, MARKER_SOURCE)
    }

    private fun addMarkerLayer() {
        // If the drawable cannot be loaded, no image is registered, but the layer is still added
        // and still names MARKER_ICON_NAME.
        ContextCompat.getDrawable(context, R.drawable.ic_assistance_call_white)?.let {
            val bitmap = it.toBitmap()
            style.addImage(MARKER_ICON_NAME, bitmap)
        }

        // Overlap is allowed so the icon is drawn even where it collides with other symbols.
        val symbolLayer = SymbolLayer(MARKER_SYMBOL_LAYER, MARKER_SOURCE)
            .iconImage(MARKER_ICON_NAME)
            .iconAllowOverlap(true)

        addLayer(style, symbolLayer)
    }

    override fun toLocation(component: Location): Location {
        return component
    }

    override fun parseId(id: JsonElement?): String {
        return id.toString()
    }

    override fun renderComponent(item: Location) {
        // Items is cleared first so getBounds covers only the latest location.
        this.items.clear()
        this.items.add(item)
        val point = Point.fromLngLat(item.lon, item.lat)
        val marker = Feature.fromGeometry(point)
        sources[MARKER_SOURCE]?.feature(marker)
    }

}
