package app.map.util

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

/** Moves a map's camera at once (camera.MapCameraUtils and app.map.MapCameraUtils are this object). */
object MapCameraUtils {
    fun moveCamera(map: MapboxMap, cameraOptions: CameraOptions) = map.setCamera(cameraOptions)

    fun applyCameraOptions(map: MapboxMap, cameraOptions: CameraOptions) = moveCamera(map, cameraOptions)
}
