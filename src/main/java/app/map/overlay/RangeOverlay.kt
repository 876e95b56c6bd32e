/*
 * Draws a filled circle for a RangeModel's range around its location and eases the camera to frame
 * it. bindItem either reports an empty range through the model's onNoRangeFound callback, or adds
 * a circle polygon to RANGE_POLYGON_SOURCE, pushes the whole feature list to the source and moves
 * the camera. The fill layer takes its fill and outline colors from app resources.
 */
package app.map.overlay

import app.R
import android.content.Context
import androidx.core.content.ContextCompat
import com.privalio.ctkit.sdk.data.Location
import com.google.gson.JsonElement
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import app.maplayer.FillLayer
import com.mapbox.maps.plugin.animation.easeTo
import app.range.model.RangeModel
import app.subscription.GeoUtils

class RangeOverlay(mapbox: MapboxMap, style: Style, context: Context) :
    MapComponent<RangeModel, String>(style, context) {
    private var mapboxMap: MapboxMap = mapbox

    override fun initFeatures() {
        features["RANGE_POLYGON_SOURCE"] = arrayListOf<Feature>()
    }

    override fun initSources() {
        addSource(style, "RANGE_POLYGON_SOURCE")
    }

    override fun initLayers() {
        addRangeLayer()
    }

    override fun parseId(element: JsonElement?): String? {
        return element?.asString
    }

    private fun addRangeLayer() {
        val rangeFillLayer = FillLayer("RANGE_FILL_LAYER", "RANGE_POLYGON_SOURCE")
            .fillColor(ContextCompat.getColor(context, R.color.range_polygon))
            .fillOutlineColor(
                ContextCompat.getColor(
                    context,
                    R.color.range_polygon_border
                )
            )
        addLayer(style, rangeFillLayer)
    }

    override fun bindItem(item: RangeModel) {
        items.add(item)
        // A range of 0 draws nothing and moves no camera; only the callback runs, if it is set.
        if (item.range == 0) {
            item.onNoRangeFound?.invoke()
        } else {
            val features = features["RANGE_POLYGON_SOURCE"]
            if (features != null) {
                features.add(
                    Feature.fromGeometry(
                        GeoUtils.circlePolygon(
                            item.range.toDouble(),
                            item.location.lat,
                            item.location.lon
                        )
                    )
                )

                val source = sources["RANGE_POLYGON_SOURCE"]
                // The source receives every feature in the list, so any circles already stored are
                // drawn together with the new one.
                source?.featureCollection(FeatureCollection.fromFeatures(features))
                moveToRange(item)
            }
        }
    }

    // Fits the camera to the bounds around the range circle.
    private fun moveToRange(item: RangeModel) {
        val polygon =
            GeoUtils.boundsAroundPoint(item.range.toDouble(), Point.fromLngLat(item.location.lon, item.location.lat))

        // The camera is fitted to the corner points of the bounds box with a padding of 4 on each
        // side; the computed options arrive later through applyCameraOptions as a callback, not as
        // a return value.
        mapboxMap.cameraForCoordinates(
            GeoUtils.coordinateBoundsToPoints(polygon),
            CameraOptions.Builder().build(),
            EdgeInsets(4.0, 4.0, 4.0, 4.0), null, null,
            this::applyCameraOptions
        )
    }

    override fun toComponent(componentIn: RangeModel): Location? {
        // The model's center location stands for the component.
        return componentIn.location
    }

    private fun applyCameraOptions(cameraOptions: CameraOptions) {
        // easeTo animates from the current camera to the fitted one rather than jumping.
        mapboxMap.easeTo(
            cameraOptions
        )
    }

    companion object
}
