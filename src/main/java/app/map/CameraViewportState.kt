package app.map

import com.privalio.ctkit.sdk.data.Location

/**
 * The camera of a map card that another view partly covers: how far (px) the bike is drawn off the
 * centre, and the location the camera was last moved to.
 */
class CameraViewportState {
    private var verticalOffset = 0f
    private var location: Location? = null

    fun setVerticalOffset(offset: Float) {
        verticalOffset = offset
    }

    fun getVerticalOffset(): Float = verticalOffset

    fun setLocation(location: Location) {
        this.location = location
    }

    fun getLocation(): Location? = location

    fun clear() {
        location = null
    }
}
