// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps), not served by Maven Central: camera, screen and query value types.
package com.mapbox.maps

import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.Point
import kotlin.math.max
import kotlin.math.min

/**
 * Unlike the Mapbox SDK's CameraOptions, this one carries no bearing, pitch or anchor.
 */
class CameraOptions private constructor(val center: Point?, val padding: EdgeInsets?, val zoom: Double?) {
    class Builder {
        private var center: Point? = null
        private var padding: EdgeInsets? = null
        private var zoom: Double? = null

        fun center(center: Point?) = apply { this.center = center }
        fun padding(padding: EdgeInsets?) = apply { this.padding = padding }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun build() = CameraOptions(center, padding, zoom)
    }
}

/**
 * Like CameraOptions here, it has no bearing or pitch, which the Mapbox SDK's CameraState reports.
 */
class CameraState(val center: Point, val padding: EdgeInsets, val zoom: Double)

class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)

class ScreenCoordinate(val x: Double, val y: Double)

class ScreenBox(val min: ScreenCoordinate, val max: ScreenCoordinate)

class RenderedQueryGeometry(val screenBox: ScreenBox)

class RenderedQueryOptions(val layerIds: List<String>?, val filter: com.mapbox.bindgen.Value?)

class QueriedFeature(val feature: Feature, val source: String)

class QueriedRenderedFeature(val queriedFeature: QueriedFeature, val layers: List<String>)

fun interface QueryRenderedFeaturesCallback {
    fun run(features: Expected<String, List<QueriedRenderedFeature>>)
}

class CoordinateBounds(val southwest: Point, val northeast: Point) {
    fun center(): Point = Point.fromLngLat(
        (southwest.longitude() + northeast.longitude()) / 2, (southwest.latitude() + northeast.latitude()) / 2
    )

    fun extend(point: Point) = CoordinateBounds(
        Point.fromLngLat(min(southwest.longitude(), point.longitude()), min(southwest.latitude(), point.latitude())),
        Point.fromLngLat(max(northeast.longitude(), point.longitude()), max(northeast.latitude(), point.latitude()))
    )
}

class CoordinateBoundsZoom(val bounds: CoordinateBounds, val zoom: Double)

class MapLoaded

fun interface MapLoadedCallback {
    fun run(mapLoaded: MapLoaded)
}

class MapIdle

fun interface MapIdleCallback {
    fun run(mapIdle: MapIdle)
}

/**
 * Only the geometry is kept; the Mapbox SDK's options also set size, anchors and overlap.
 */
class ViewAnnotationOptions private constructor(val annotatedGeometry: Geometry?) {
    class Builder {
        internal var annotatedGeometry: Geometry? = null
        fun build() = ViewAnnotationOptions(annotatedGeometry)
    }
}
