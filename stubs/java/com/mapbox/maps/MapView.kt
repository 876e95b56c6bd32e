// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps), not served by Maven Central: draws a plain background, renders no map.
package com.mapbox.maps

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.mapbox.geojson.Point

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    @get:JvmName("mapboxMap")
    val mapboxMap = MapboxMap(this)
    val viewAnnotationManager = ViewAnnotationManager(this)
    private val plugins = HashMap<String, Any>()

    init {
        setBackgroundColor(0xFFE4E8E0.toInt())
        mapboxMap.loadStyle("mapbox://styles/mapbox/standard")
    }

    fun getMapboxMap(): MapboxMap = mapboxMap

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getPlugin(id: String, create: () -> T): T = plugins.getOrPut(id, create) as T

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewAnnotationManager.update()
    }
}

class ViewAnnotationManager internal constructor(private val mapView: MapView) {
    private val annotations = LinkedHashMap<View, ViewAnnotationOptions>()

    fun addViewAnnotation(view: View, options: ViewAnnotationOptions) {
        annotations[view] = options
        mapView.addView(view, LayoutParams(view.layoutParams?.width ?: WRAP_CONTENT, view.layoutParams?.height ?: WRAP_CONTENT))
        update()
    }

    internal fun update() {
        for ((view, options) in annotations) {
            val point = options.annotatedGeometry as? Point ?: continue
            val pixel = mapView.mapboxMap.pixelForCoordinate(point)
            view.translationX = (pixel.x - view.width / 2.0).toFloat()
            view.translationY = (pixel.y - view.height / 2.0).toFloat()
        }
    }
}
