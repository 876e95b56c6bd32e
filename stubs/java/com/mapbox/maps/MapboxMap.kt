// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps), not served by Maven Central: a camera over a Web Mercator projection, no rendering.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import com.mapbox.bindgen.Expected
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

class MapboxMap internal constructor(private val view: MapView) {
    private val handler = Handler(Looper.getMainLooper())
    private var center: Point = Point.fromLngLat(0.0, 0.0)
    private var zoom = 0.0
    private var padding = EdgeInsets(0.0, 0.0, 0.0, 0.0)
    private var style: Style? = null

    fun getStyle(): Style? = style
    private var styleLoads = 0
    internal var destroyed = false
    private var idlePending = false
    private val loadedCallbacks = ArrayList<MapLoadedCallback>()
    private val idleCallbacks = ArrayList<MapIdleCallback>()
    private val clickListeners = ArrayList<com.mapbox.maps.plugin.gestures.OnMapClickListener>()

    internal fun addClickListener(listener: com.mapbox.maps.plugin.gestures.OnMapClickListener) {
        clickListeners += listener
        view.isClickable = true
    }

    internal fun removeClickListener(listener: com.mapbox.maps.plugin.gestures.OnMapClickListener) {
        clickListeners -= listener
    }

    /** A click on the map view at this pixel: the listeners are asked in turn until one takes it. */
    internal fun click(pixel: ScreenCoordinate): Boolean {
        val point = coordinateForPixel(pixel)
        return clickListeners.toList().any { it.onMapClick(point) }
    }

    val cameraState: CameraState
        get() = CameraState(center, padding, zoom)

    fun setCamera(camera: CameraOptions) {
        camera.center?.let { center = it }
        camera.zoom?.let { zoom = it.coerceIn(0.0, MAX_ZOOM) }
        camera.padding?.let { padding = it }
        view.viewAnnotationManager.update()
        notifyIdle()
    }

    /**
     * The style URI is never fetched: the new Style starts with no sources, layers or images until
     * the app adds them, whereas the Mapbox SDK loads the style's own sources and layers.
     */
    fun loadStyle(style: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        val load = ++styleLoads
        handler.post {
            if (load != styleLoads || destroyed) return@post
            this.style?.loaded = false
            val loaded = Style(style)
            this.style = loaded
            onStyleLoaded?.onStyleLoaded(loaded)
            loadedCallbacks.toList().forEach { it.run(MapLoaded()) }
            notifyIdle()
        }
    }

    fun subscribeMapLoaded(mapLoadedCallback: MapLoadedCallback): Cancelable {
        loadedCallbacks += mapLoadedCallback
        return Cancelable { loadedCallbacks -= mapLoadedCallback }
    }

    fun subscribeMapIdle(mapIdleCallback: MapIdleCallback): Cancelable {
        idleCallbacks += mapIdleCallback
        if (style != null) notifyIdle()
        return Cancelable { idleCallbacks -= mapIdleCallback }
    }

    private fun notifyIdle() {
        if (style == null || idlePending) return
        idlePending = true
        handler.post {
            idlePending = false
            idleCallbacks.toList().forEach { it.run(MapIdle()) }
        }
    }

    fun pixelForCoordinate(coordinate: Point) = toPixel(coordinate, center, zoom, padding)

    fun coordinateForPixel(pixel: ScreenCoordinate) = toCoordinate(pixel, center, zoom, padding)

    /**
     * The offset argument is ignored here, while the Mapbox SDK shifts the resulting camera by it.
     */
    fun cameraForCoordinates(
        coordinates: List<Point?>,
        camera: CameraOptions,
        coordinatesPadding: EdgeInsets?,
        maxZoom: Double?,
        offset: ScreenCoordinate?,
        result: (CameraOptions) -> Unit
    ) {
        view.post { result(cameraFor(coordinates.filterNotNull(), camera, coordinatesPadding, maxZoom)) }
    }

    private fun cameraFor(points: List<Point>, camera: CameraOptions, insets: EdgeInsets?, maxZoom: Double?): CameraOptions {
        if (points.isEmpty()) return camera
        val pad = insets ?: EdgeInsets(0.0, 0.0, 0.0, 0.0)
        val xs = points.map { mercatorX(it.longitude()) }
        val ys = points.map { mercatorY(it.latitude()) }
        val tile = TILE_SIZE * view.resources.displayMetrics.density
        val width = (view.width - pad.left - pad.right).coerceAtLeast(1.0)
        val height = (view.height - pad.top - pad.bottom).coerceAtLeast(1.0)
        val fit = min(log2(width / ((xs.max() - xs.min()) * tile)), log2(height / ((ys.max() - ys.min()) * tile)))
        val z = fit.coerceIn(0.0, maxZoom ?: MAX_ZOOM)
        val scale = tile * 2.0.pow(z)
        // the centre of the fitted box goes to the centre of the area inside coordinatesPadding
        val viewport = camera.padding ?: padding
        val x = (xs.min() + xs.max()) / 2 + (centerX(viewport) - centerX(pad)) / scale
        val y = (ys.min() + ys.max()) / 2 + (centerY(viewport) - centerY(pad)) / scale
        return CameraOptions.Builder().center(Point.fromLngLat(longitude(x), latitude(y))).zoom(z).padding(camera.padding).build()
    }

    fun coordinateBoundsZoomForCamera(camera: CameraOptions): CoordinateBoundsZoom {
        val c = camera.center ?: center
        val z = camera.zoom ?: zoom
        val p = camera.padding ?: padding
        val southwest = toCoordinate(ScreenCoordinate(0.0, view.height.toDouble()), c, z, p)
        val northeast = toCoordinate(ScreenCoordinate(view.width.toDouble(), 0.0), c, z, p)
        return CoordinateBoundsZoom(CoordinateBounds(southwest, northeast), z)
    }

    /**
     * Only Point features of GeoJSON sources under layers the app added are found, by testing each
     * point's pixel against the box, and options.filter is ignored; the Mapbox SDK hit-tests what
     * it has drawn, of any geometry, and applies that filter.
     */
    fun queryRenderedFeatures(
        geometry: RenderedQueryGeometry,
        options: RenderedQueryOptions,
        callback: QueryRenderedFeaturesCallback
    ): Cancelable {
        val box = geometry.screenBox
        val found = ArrayList<QueriedRenderedFeature>()
        style?.let { style ->
            for (layer in style.layers.values) {
                if (options.layerIds?.contains(layer.layerId) == false) continue
                val sourceId = layer.getPropertyValue("source") as? String ?: continue
                val source = style.sources[sourceId] as? GeoJsonSource ?: continue
                val filter = layer.getPropertyValue("filter") as? com.mapbox.maps.extension.style.expressions.generated.Expression
                for (feature in source.features) {
                    if (filter != null && !filter.matches(feature)) continue
                    val pixel = pixelForCoordinate(feature.geometry() as? Point ?: continue)
                    if (pixel.x in box.min.x..box.max.x && pixel.y in box.min.y..box.max.y) {
                        found += QueriedRenderedFeature(QueriedFeature(feature, sourceId), listOf(layer.layerId))
                    }
                }
            }
        }
        var cancelled = false
        handler.post { if (!cancelled) callback.run(Expected(null, found)) }
        return Cancelable { cancelled = true }
    }

    private fun scale(z: Double) = TILE_SIZE * view.resources.displayMetrics.density * 2.0.pow(z)

    private fun centerX(p: EdgeInsets) = p.left + (view.width - p.left - p.right) / 2

    private fun centerY(p: EdgeInsets) = p.top + (view.height - p.top - p.bottom) / 2

    private fun toPixel(point: Point, c: Point, z: Double, p: EdgeInsets) = ScreenCoordinate(
        (mercatorX(point.longitude()) - mercatorX(c.longitude())) * scale(z) + centerX(p),
        (mercatorY(point.latitude()) - mercatorY(c.latitude())) * scale(z) + centerY(p)
    )

    private fun toCoordinate(pixel: ScreenCoordinate, c: Point, z: Double, p: EdgeInsets) = Point.fromLngLat(
        longitude(mercatorX(c.longitude()) + (pixel.x - centerX(p)) / scale(z)),
        latitude(mercatorY(c.latitude()) + (pixel.y - centerY(p)) / scale(z))
    )

    private companion object {
        const val TILE_SIZE = 512.0
        const val MAX_ZOOM = 22.0
        const val MAX_LATITUDE = 85.051128779806

        fun mercatorX(longitude: Double) = (longitude + 180) / 360

        fun mercatorY(latitude: Double): Double {
            val phi = Math.toRadians(latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE))
            return (1 - ln(tan(phi) + 1 / cos(phi)) / PI) / 2
        }

        fun longitude(x: Double) = x * 360 - 180

        fun latitude(y: Double) = Math.toDegrees(atan(sinh(PI * (1 - 2 * y))))
    }
}
