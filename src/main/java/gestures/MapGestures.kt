package gestures

import app.map.gesture.MapClickUtils
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap

/** Calls the listener with the point of each click on the map. */
fun MapboxMap.onMapClick(listener: (Point) -> Boolean) = MapClickUtils.addOnMapClickListener(this, listener)
