// Stand-in for the Mapbox Maps SDK v11 camera animation plugin (com.mapbox.maps.plugin.animation), not served by Maven Central: moves the camera at once.
package com.mapbox.maps.plugin.animation

import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

class MapAnimationOptions private constructor(val duration: Long?) {
    class Builder {
        private var duration: Long? = null

        fun duration(duration: Long) = apply { this.duration = duration }

        fun build() = MapAnimationOptions(duration)
    }
}

fun MapboxMap.easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null): Cancelable {
    setCamera(cameraOptions)
    return Cancelable { }
}
