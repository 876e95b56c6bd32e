/*
 * Keeps one Mapbox source holding a single marker drawn at 1.5 times size. Every render empties
 * items and features before adding the new location, so the latest location always replaces the
 * earlier one.
 */
package app.map.overlay

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.R
import app.maplayer.SymbolLayer
import com.google.gson.JsonElement
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import com.privalio.ctkit.sdk.data.Location

/** One marker on the location that was picked on a ride (select replaces the one before). */
class ZoomComponent(style: Style, context: Context) : MapComponent<Location, String>(style, context) {

    override fun initSources() {
        initSource(style, SOURCE)
    }

    override fun initFeatures() {
        features[SOURCE] = arrayListOf()
    }

    override fun initLayers() {
        ContextCompat.getDrawable(context, R.drawable.ic_history_point)?.let { style.addImage(ICON, it.toBitmap()) }
        addLayer(style, SymbolLayer(LAYER, SOURCE).iconImage(ICON).iconSize(1.5).iconAllowOverlap(true))
    }

    /**
     * Clears both lists first, so items and the source never hold more than one location, and a
     * repeated call only moves the marker.
     */
    override fun renderComponent(item: Location) {
        items.clear()
        items.add(item)
        features[SOURCE]?.let {
            it.clear()
            // Tagged with componentId so that a click on the marker resolves through parseId to
            // the location id.
            it.add(Feature.fromGeometry(Point.fromLngLat(item.lon, item.lat)).also { f -> f.addStringProperty("componentId", item.id) })
            sources[SOURCE]?.featureCollection(FeatureCollection.fromFeatures(it))
        }
    }

    /**
     * select and setLocation both render through renderComponent and do the same thing.
     */
    fun select(location: Location) = renderComponent(location)

    fun setLocation(location: Location) = select(location)

    override fun parseId(id: JsonElement?): String? = id?.asString

    override fun toLocation(component: Location): Location = component

    private companion object {
        const val SOURCE = "ZOOM_LOCATION_SOURCE"
        const val LAYER = "ZOOM_LOCATION_LAYER"
        const val ICON = "ZOOM_LOCATION_ICON"
    }
}
