// Stand-in for the Mapbox Maps SDK v11 gestures plugin (com.mapbox.maps.plugin.gestures), not served by Maven Central: settings, and map clicks (a click on the MapView reports the tapped point, or its centre).
package com.mapbox.maps.plugin.gestures

import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap

class GesturesPlugin {
    var rotateEnabled = true
    var pinchToZoomEnabled = true
    var scrollEnabled = true
    var simultaneousRotateAndPinchToZoomEnabled = true
    var pitchEnabled = true
    var doubleTapToZoomInEnabled = true
    var doubleTouchToZoomOutEnabled = true
    var quickZoomEnabled = true
    var pinchToZoomDecelerationEnabled = true
    var rotateDecelerationEnabled = true
    var scrollDecelerationEnabled = true
    var pinchScrollEnabled = true
}

val MapView.gestures: GesturesPlugin
    get() = getPlugin("MAPBOX_GESTURES_PLUGIN_ID") { GesturesPlugin() }

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

fun MapboxMap.addOnMapClickListener(onMapClickListener: OnMapClickListener) = addClickListener(onMapClickListener)

fun MapboxMap.removeOnMapClickListener(onMapClickListener: OnMapClickListener) = removeClickListener(onMapClickListener)
