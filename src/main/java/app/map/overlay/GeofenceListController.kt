/*
 * Draws geofences with two Mapbox sources, a fill layer for the circles and a symbol layer for the
 * centre markers. Both features are tagged with the geofence id, so a click on either resolves to
 * that id. renderComponent adds one geofence and republishes the full feature lists. loadGeofence
 * resets the data, renders a single geofence and computes a zoom from the on-screen size wanted
 * for it.
 */
package app.map.overlay

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.R
import app.maplayer.FillLayer
import app.maplayer.SymbolLayer
import app.subscription.GeoUtils
import com.google.gson.JsonElement
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.animation.easeTo
import com.privalio.ctkit.sdk.data.Geofence
import com.privalio.ctkit.sdk.data.Location
import kotlin.math.cos
import kotlin.math.log2

/**
 * The geofences: a circle of the geofence's radius around its center, and a marker on the center
 * that a click reports by geofence id.
 */
class GeofenceListController(private val map: MapboxMap, style: Style, context: Context) :
    MapComponent<Geofence, Int>(style, context) {

    override fun initSources() {
        initSource(style, CIRCLE_SOURCE)
        initSource(style, CENTER_SOURCE)
    }

    override fun initFeatures() {
        features[CIRCLE_SOURCE] = arrayListOf()
        features[CENTER_SOURCE] = arrayListOf()
    }

    override fun initLayers() {
        // The centre icon is added to the style under CENTER_ICON so the symbol layer can
        // reference it by that name.
        ContextCompat.getDrawable(context, R.drawable.ic_geofence_center)?.let { style.addImage(CENTER_ICON, it.toBitmap()) }
        addLayer(style, FillLayer(CIRCLE_LAYER, CIRCLE_SOURCE)
            .fillColor(ContextCompat.getColor(context, R.color.geofence_fill))
            .fillOutlineColor(ContextCompat.getColor(context, R.color.geofence_border)))
        addLayer(style, SymbolLayer(CENTER_LAYER, CENTER_SOURCE).iconImage(CENTER_ICON).iconAllowOverlap(true))
    }

    override fun renderComponent(item: Geofence) {
        // A geofence with no center is skipped completely: it is neither added to items nor given
        // a feature, so it also stays out of getBounds.
        val center = item.center ?: return
        items.add(item)
        // Both features carry the same numeric componentId, so parseId yields the geofence id
        // whether the circle or the marker is clicked.
        features[CIRCLE_SOURCE]?.add(Feature.fromGeometry(GeoUtils.circlePolygon(item.radius, center.lat, center.lon))
            .also { it.addNumberProperty(COMPONENT_ID, item.id) })
        features[CENTER_SOURCE]?.add(Feature.fromGeometry(Point.fromLngLat(center.lon, center.lat))
            .also { it.addNumberProperty(COMPONENT_ID, item.id) })
        // Republishes on every call, so adding n geofences pushes the collections n times, each
        // one holding everything added so far.
        publish()
    }

    /**
     * Rebuilds each source's collection from its whole feature list, never from only the latest
     * feature.
     */
    private fun publish() {
        for (id in listOf(CIRCLE_SOURCE, CENTER_SOURCE)) {
            features[id]?.let { sources[id]?.featureCollection(FeatureCollection.fromFeatures(it)) }
        }
    }

    /**
     * componentId is stored as a number, so it is read back as an Int.
     */
    override fun parseId(id: JsonElement?): Int? = id?.asInt

    override fun toLocation(component: Geofence): Location? =
        component.center?.let { Location(lat = it.lat, lon = it.lon) }

    /** The bounds take in the whole circles, not only their centers. */
    override fun getBounds(): CoordinateBounds? =
        GeoUtils.geofenceBounds(items)?.let { GeoUtils.latLngBoundsToCoordinateBounds(it) }

    /**
     * Shows only this geofence and moves the camera onto its center. With a known size on screen
     * (pixelDiameter, the circle drawn over the map), the zoom makes the geofence's diameter span
     * that many pixels.
     */
    fun loadGeofence(activity: Activity, geofence: Geofence, pixelDiameter: Int, animate: Boolean) {
        resetData()
        renderComponent(geofence)
        val center = geofence.center ?: return
        val camera = CameraOptions.Builder().center(Point.fromLngLat(center.lon, center.lat))
        // Without a known on-screen size (for example a map width of 0 before layout) or with a
        // radius of 0, only the center is set and the zoom stays as it was.
        if (pixelDiameter > 0 && geofence.radius > 0) {
            val metersPerPixel = geofence.radius * 2 / pixelDiameter
            val tile = TILE_SIZE * activity.resources.displayMetrics.density
            // Solves the Web Mercator scale, metersPerPixel = circumference × cos(lat) / (tile ×
            // 2^zoom), for zoom. Example: radius 540 m, pixelDiameter 540 and density 3 give 2
            // m/px and a tile of 1536 px. At latitude 0 that is log2(40075016.686 / 3072) ≈
            // log2(13045), so zoom ≈ 13.67.
            camera.zoom(log2(EARTH_CIRCUMFERENCE * cos(Math.toRadians(center.lat)) / (tile * metersPerPixel)))
        }
        if (animate) map.easeTo(camera.build()) else map.setCamera(camera.build())
    }

    private companion object {
        const val CIRCLE_SOURCE = "GEOFENCE_CIRCLE_SOURCE"
        const val CENTER_SOURCE = "GEOFENCE_CENTER_SOURCE"
        const val CIRCLE_LAYER = "GEOFENCE_CIRCLE_LAYER"
        const val CENTER_LAYER = "GEOFENCE_CENTER_LAYER"
        const val CENTER_ICON = "GEOFENCE_CENTER_ICON"
        const val COMPONENT_ID = "componentId"
        /**
         * Size of a Mapbox tile at zoom 0 in density-independent pixels; loadGeofence multiplies
         * it by the screen density.
         */
        const val TILE_SIZE = 512.0
        /**
         * Earth's equatorial circumference in meters, the base of the Web Mercator scale.
         */
        const val EARTH_CIRCUMFERENCE = 40075016.686
    }
}
