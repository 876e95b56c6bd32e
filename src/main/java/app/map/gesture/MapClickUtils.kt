package app.map.gesture

import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener

/**
 * Map clicks (video.MapClickUtils is this object); the listener returns true when it took the click.
 * The listener added to the map is returned, so it can be removed again.
 */
object MapClickUtils {
    fun addOnMapClickListener(map: MapboxMap, listener: (Point) -> Boolean) =
        OnMapClickListener { listener(it) }.also { map.addOnMapClickListener(it) }
}
