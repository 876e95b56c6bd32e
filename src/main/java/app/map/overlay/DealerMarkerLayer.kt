/*
 * Draws dealers on a Mapbox style as icons from two GeoJSON sources: a default source for every
 * unselected dealer and a second source holding only the selected one at a larger size. Dealers
 * come in through renderComponent and addDealerMarker, which append a point feature to the default
 * source's feature list and republish the whole list. selectDealer moves one dealer's feature from
 * the default source into the selected source and centres the camera on it; clearSelection
 * reverses this. The selectedDealer field ties these steps together, and clicks either select a
 * dealer or zoom in on a feature without a dealer id.
 */
package app.map.overlay

import app.R
import camera.moveCamera
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.subscription.GeoUtils
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.Location
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.JsonElement
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.expressions.generated.Expression
import app.maplayer.SymbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor

class DealerMarkerLayer(mapbox: MapboxMap, style: Style, context: Context) :
    MapComponent<Dealer, Int>(style, context) {

    /**
     * Dealer whose feature is in the selected source and not in the default one; null while
     * nothing is selected.
     */
    private var selectedDealer: Dealer? = null
    private var map: MapboxMap = mapbox
    val handler = Handler(Looper.getMainLooper())

    companion object {
        private const val DEALER_MARKER_SYMBOL_LAYER = "DEALER_MARKER_SYMBOL_LAYER"
        private const val COUNT_DEALER_MARKER_SYMBOL_LAYER = "COUNT_DEALER_MARKER_SYMBOL_LAYER"
        private const val SELECTED_DEALER_MARKER_SYMBOL_LAYER =
            "SELECTED_DEALER_MARKER_SYMBOL_LAYER"

        private const val DEALER_MARKER_SOURCE = "DEALER_MARKER_SOURCE"
        private const val SELECTED_DEALER_MARKER_SOURCE = "SELECTED_DEALER_MARKER_SOURCE"
        private const val DEALER_MARKER_ICON = "DEALER_MARKER_ICON"
        // Feature property holding the dealer id; onClick and removeMarker read it to map a
        // feature back to its dealer.
        private const val PROPERTY_COMPONENT_ID = "componentId"
    }

    override fun initSources() {
        addSource(style, DEALER_MARKER_SOURCE)
        addSource(style, SELECTED_DEALER_MARKER_SOURCE)
    }

    /**
     * Both lists start empty; addDealerMarker and removeMarker change them and then push the full
     * list to the source.
     */
    override fun initFeatures() {
        features[DEALER_MARKER_SOURCE] = ArrayList()
        features[SELECTED_DEALER_MARKER_SOURCE] = ArrayList()
    }

    override fun initLayers() {
        addDefaultLayers()
        addSelectedLayer()
    }

    private fun addDefaultLayers() {
        ContextCompat.getDrawable(
            context,
            R.drawable.ic_vact_op_shop
        )?.toBitmap()?.let { style.addImage(DEALER_MARKER_ICON, it) }

        val dealerMarkerSymbolLayer = SymbolLayer(DEALER_MARKER_SYMBOL_LAYER, DEALER_MARKER_SOURCE)
            .iconImage(DEALER_MARKER_ICON)
            .iconAnchor(IconAnchor.CENTER)

        addLayer(style, dealerMarkerSymbolLayer)

        // Count label offsets in text-offset units, one per size band, moving the label further
        // right as the band grows.
        val smallTextOffset = listOf(1.05, -1.0)
        val mediumTextOffset = listOf(1.5, -1.0)
        val largeTextOffset = listOf(1.85, -1.0)

        addClusterLayers(
            R.drawable.map_small_cluster_marker,
            2,
            9,
            smallTextOffset
        )

        addClusterLayers(
            R.drawable.map_medium_cluster_marker,
            10,
            99,
            mediumTextOffset
        )

        addClusterLayers(
            R.drawable.map_large_cluster_marker,
            100,
            999,
            largeTextOffset
        )
    }

    private fun addClusterLayers(markerId: Int, min: Int, max: Int, countTextOffset: List<Double>) {
        // Makes image and layer ids unique per band, e.g. min 10 and max 99 give
        // "_range_10_to_99".
        val suffix = "_range_${min}_to_$max"
        ContextCompat.getDrawable(context, markerId)?.toBitmap()
            ?.let { style.addImage(DEALER_MARKER_ICON + suffix, it) }
        // Keeps features whose point_count is above min - 1 and below max + 1, so the band is
        // min..max inclusive: with 10..99, counts 10 and 99 match and 100 falls to the 100..999
        // band, while counts above 999 match no band.
        val filterLayer: Expression = all {
            gt { get("point_count"); literal((min - 1).toLong()) }
            lt { get("point_count"); literal((max + 1).toLong()) }
        }
        SymbolLayer(DEALER_MARKER_SYMBOL_LAYER + suffix, DEALER_MARKER_SOURCE).apply {
            iconImage(DEALER_MARKER_ICON + suffix)
            iconAnchor(IconAnchor.LEFT)
            iconOffset(listOf(-10.0, 0.0))
            filter(filterLayer)
        }.also { addLayer(style, it) }

        SymbolLayer(COUNT_DEALER_MARKER_SYMBOL_LAYER + suffix, DEALER_MARKER_SOURCE).apply {
            textField("{point_count}")
            textSize(14.0)
            textOffset(countTextOffset)
            textFont(emptyArray<String>().toList())
            textColor(ContextCompat.getColor(context, R.color.white))
            // Count labels are drawn even when they collide with other symbols, so every grouped
            // icon shows its number.
            textIgnorePlacement(true)
            textAllowOverlap(true)
            textOffset(countTextOffset)
            filter(filterLayer)
        }.also { addLayer(style, it) }
    }

    /**
     * The selected marker reuses the plain dealer icon at 1.5 times its size.
     */
    private fun addSelectedLayer() {
        val selectedDealerMarkerSymbolLayer =
            SymbolLayer(SELECTED_DEALER_MARKER_SYMBOL_LAYER, SELECTED_DEALER_MARKER_SOURCE)
                .iconImage(DEALER_MARKER_ICON)
                .iconSize(1.5)
                .iconAnchor(IconAnchor.CENTER)

        addLayer(style, selectedDealerMarkerSymbolLayer)
    }

    override fun parseId(componentElement: JsonElement?): Int? {
        // Returns null when the element is null.
        return componentElement?.asInt
    }

    override fun toLocation(component: Dealer): Location? {
        // A dealer without a location yields null.
        return component.location?.let {
            Location(lat = it.lat, lon = it.lon)
        }
    }

    override fun onClick(feature: Feature, clickPoint: Point) {
        // Features carrying a dealer id select that dealer and notify the listener; any other
        // feature zooms in on the click point.
        if (feature.hasProperty(PROPERTY_COMPONENT_ID)) {
            val id = feature.getProperty(PROPERTY_COMPONENT_ID).asInt
            selectDealer(id)
            getClickListener()?.invoke(id)
        } else {
            zoomToPoint(feature, clickPoint)
        }
    }

    override fun renderComponent(item: Dealer) = addDealerMarker(item)

    /**
     * The dealer is recorded in items even without coordinates, so selectDealer can still find it
     * by id. A feature is added only when both lat and lon are present. Calling this twice with
     * the same dealer keeps one entry in items but adds a second feature.
     */
    fun addDealerMarker(item: Dealer) {
        val latitude = item.location?.lat
        val longitude = item.location?.lon

        if (items.contains(item).not()) {
            items.add(item)
        }

        if (latitude != null && longitude != null) {
            val symbolFeature = Feature.fromGeometry(Point.fromLngLat(longitude, latitude))
            symbolFeature.addNumberProperty(PROPERTY_COMPONENT_ID, item.id)
            val featureList = features[DEALER_MARKER_SOURCE]
            featureList?.add(symbolFeature)
            features[DEALER_MARKER_SOURCE]?.let { list ->
                sources[DEALER_MARKER_SOURCE]?.featureCollection(
                    FeatureCollection.fromFeatures(
                        list
                    )
                )
            }
        }
    }

    /**
     * Removes the first feature whose id matches, then republishes the list even if nothing
     * matched.
     */
    private fun removeMarker(id: Int) {
        val featureList = features[DEALER_MARKER_SOURCE]
        featureList?.let { list ->
            features[DEALER_MARKER_SOURCE]?.find { it.getProperty(PROPERTY_COMPONENT_ID).asInt == id }
                ?.also {
                    list.remove(it)
                }
        }

        features[DEALER_MARKER_SOURCE]?.let { list ->
            sources[DEALER_MARKER_SOURCE]?.featureCollection(
                FeatureCollection.fromFeatures(
                    list
                )
            )
        }
    }

    private fun zoomToPoint(feature: Feature, point: Point) {
        // Does nothing when the source is missing or has no clusterMaxZoom; otherwise it sets the
        // zoom to that level, centred on the click point.
        sources[DEALER_MARKER_SOURCE]?.clusterMaxZoom?.let {
            map.moveCamera(CameraOptions.Builder().zoom(it.toDouble())
                .center(Point.fromLngLat(point.longitude(), point.latitude())).build())
        }
    }

    /**
     * Empties the selected source and puts the dealer back into the default source before clearing
     * the field. Does nothing when no dealer is selected.
     */
    fun clearSelection() {
        selectedDealer?.let { dealer ->
            sources[SELECTED_DEALER_MARKER_SOURCE]?.featureCollection(
                FeatureCollection.fromFeatures(emptyList())
            )

            addDealerMarker(dealer)
            selectedDealer = null
        }
    }

    fun fitToDealers(dealers: List<Dealer>) {
        val boundsList: LatLngBounds? = GeoUtils.dealerBounds(dealers)

        // No bounds, for example for an empty list, leaves the camera where it is.
        if (boundsList == null) {
            return
        }

        val coordinateBounds = GeoUtils.latLngBoundsToCoordinateBounds(boundsList)
        val points = GeoUtils.coordinateBoundsToPoints(coordinateBounds)

        // Fits the bounds' corner points with 24 units of padding on every side, then moves the
        // camera once the camera options are computed.
        map.cameraForCoordinates(
            points,
            CameraOptions.Builder().build(),
            EdgeInsets(24.0, 24.0, 24.0, 24.0),
            null,
            null
        ) { cameraOptions -> map.moveCamera(cameraOptions) }
    }

    fun selectDealer(id: Int) {
        // Read before clearSelection, because clearing sets selectedDealer to null. Selecting the
        // dealer that is already selected therefore just deselects it.
        val isSame = selectedDealer?.id == id
        clearSelection()

        if (!isSame) {
            // Find the dealer with the specified ID in the items list
            val dealer = items.first { it.id == id }

            selectedDealer = dealer

            // Extract latitude and longitude from the dealer's location
            val latitude = selectedDealer?.location?.lat
            val longitude = selectedDealer?.location?.lon

            // A dealer without coordinates stays selected but gets no camera move and no marker.
            if (latitude != null && longitude != null) {
                // Move the camera to the dealer's location
                map.moveCamera(
                    CameraOptions.Builder()
                        .center(Point.fromLngLat(longitude, latitude))
                        .build()
                )

                // The feature leaves the default source before it is added to the selected one, so
                // the dealer is not drawn twice.
                removeMarker(id)

                // Create a symbol feature with the dealer's location and properties
                val symbolFeature =
                    Feature.fromGeometry(Point.fromLngLat(longitude, latitude))
                symbolFeature.addNumberProperty(PROPERTY_COMPONENT_ID, selectedDealer?.id)

                // Set the feature in the selected dealer source for styling and interaction
                sources[SELECTED_DEALER_MARKER_SOURCE]?.feature(
                    symbolFeature
                )
            }
        }
    }
}
