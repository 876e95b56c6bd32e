package animation

import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.easeTo

/** Eases the camera to the options. */
fun MapboxMap.animateCamera(cameraOptions: CameraOptions): Cancelable = easeTo(cameraOptions)
