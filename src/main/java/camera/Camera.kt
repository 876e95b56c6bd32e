package camera

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo

typealias MapCameraUtils = app.map.util.MapCameraUtils

/** How a camera move is animated: the camera plugin's options. */
typealias AnimationOptions = MapAnimationOptions

/** Moves the camera at once, or eases it there when animation options are given. */
fun MapboxMap.moveCamera(cameraOptions: CameraOptions, animationOptions: AnimationOptions? = null) {
    if (animationOptions == null) setCamera(cameraOptions) else easeTo(cameraOptions, animationOptions)
}
