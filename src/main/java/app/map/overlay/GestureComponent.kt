/*
 * Keeps two Mapbox sources. One holds a marker for each location added through renderComponent;
 * the other holds at most one copy of a marker, drawn at 1.5 times size, for the selected
 * location. Each marker carries the location's id as componentId, which parseId reads back as a
 * string for the click listener. Selection only searches locations already rendered, so a location
 * must be added before it can be shown selected.
 */
package app.map.overlay

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import app.R
import app.maplayer.SymbolLayer
import com.google.gson.JsonElement
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import com.privalio.ctkit.sdk.data.Location

/**
 * The bike's reported locations as markers; a click reports the location's id, and one location
 * can be shown selected. A click on the map that hits none of them runs the ready action.
 */
class GestureComponent(fragment: Fragment, style: Style, context: Context) :
    MapComponent<Location, String>(style, context) {

    override fun initSources() {
        initSource(style, LOCATION_SOURCE)
        initSource(style, SELECTED_SOURCE)
    }

    override fun initFeatures() {
        features[LOCATION_SOURCE] = arrayListOf()
        features[SELECTED_SOURCE] = arrayListOf()
    }

    override fun initLayers() {
        ContextCompat.getDrawable(context, R.drawable.ic_history_point)?.let { style.addImage(POINT_ICON, it.toBitmap()) }
        addLayer(style, SymbolLayer(LOCATION_LAYER, LOCATION_SOURCE).iconImage(POINT_ICON).iconAllowOverlap(true))
        addLayer(style, SymbolLayer(SELECTED_LAYER, SELECTED_SOURCE).iconImage(POINT_ICON).iconSize(1.5).iconAllowOverlap(true))
    }

    /**
     * Appends and republishes the whole list, without checking for duplicates, so a location
     * rendered twice gets two markers.
     */
    override fun renderComponent(item: Location) {
        items.add(item)
        features[LOCATION_SOURCE]?.let {
            it.add(feature(item))
            sources[LOCATION_SOURCE]?.featureCollection(FeatureCollection.fromFeatures(it))
        }
    }

    /**
     * Selected and plain markers are built the same way, so a click on either resolves to the same
     * location id.
     */
    private fun feature(location: Location) = Feature.fromGeometry(Point.fromLngLat(location.lon, location.lat))
        .also { it.addStringProperty(COMPONENT_ID, location.id) }

    /** Shows the location with this id selected; an unknown id clears the selection. */
    fun setSelectedLocation(id: String?) {
        // The selection list is emptied first, so it never holds more than one feature.
        features[SELECTED_SOURCE]?.let { selected ->
            selected.clear()
            items.firstOrNull { it.id == id }?.let { selected.add(feature(it)) }
            sources[SELECTED_SOURCE]?.featureCollection(FeatureCollection.fromFeatures(selected))
        }
    }

    /**
     * Kotlin's name keeps Kotlin callers readable; JvmName gives the method a different JVM name,
     * because its erased signature would otherwise clash with the base class's setClickListener.
     * Clicks whose id does not parse are dropped before they reach the listener.
     */
    @JvmName("setLocationClickListener")
    fun setClickListener(listener: (String) -> Unit) = super.setClickListener { id -> id?.let(listener) }

    /**
     * componentId is stored as a string, so it is read back with asString.
     */
    override fun parseId(id: JsonElement?): String? = id?.asString

    override fun toLocation(component: Location): Location = component

    private companion object {
        const val LOCATION_SOURCE = "HISTORY_LOCATION_SOURCE"
        const val SELECTED_SOURCE = "HISTORY_SELECTED_SOURCE"
        const val LOCATION_LAYER = "HISTORY_LOCATION_LAYER"
        const val SELECTED_LAYER = "HISTORY_SELECTED_LAYER"
        const val POINT_ICON = "HISTORY_POINT_ICON"
        const val COMPONENT_ID = "componentId"
    }
}
