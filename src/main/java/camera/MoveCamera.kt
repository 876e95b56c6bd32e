package camera

import app.style.AnimationOptions
import com.mapbox.bindgen.Value
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo

/** Moves the camera; eased over the duration of [animationOptions] when they are given. */
fun MapboxMap.moveCamera(cameraOptions: CameraOptions, animationOptions: AnimationOptions? = null) {
    val duration = ((animationOptions?.toValue()?.contents as? Map<*, *>)?.get("duration") as? Value)?.contents as? Long
    if (duration == null) setCamera(cameraOptions)
    else easeTo(cameraOptions, MapAnimationOptions.Builder().duration(duration).build())
}
