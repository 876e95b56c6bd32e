// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps), not served by Maven Central: draws a plain background, renders no map.
package com.mapbox.maps

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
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

    /** A map view taken off the screen is done with, as its lifecycle ends: styles still loading are not delivered. */
    override fun onDetachedFromWindow() {
        mapboxMap.destroyed = true
        super.onDetachedFromWindow()
    }

    private var lastTouch: ScreenCoordinate? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) lastTouch = ScreenCoordinate(event.x.toDouble(), event.y.toDouble())
        return super.onTouchEvent(event)
    }

    /** A click reports the last touched pixel to the map's click listeners, or the centre when there was no touch. */
    override fun performClick(): Boolean {
        val pixel = lastTouch ?: ScreenCoordinate(width / 2.0, height / 2.0)
        lastTouch = null
        super.performClick()
        mapboxMap.click(pixel)
        return true
    }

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

    fun removeViewAnnotation(view: View): Boolean {
        if (annotations.remove(view) == null) return false
        mapView.removeView(view)
        return true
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
