// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps), not served by Maven Central: a style holding sources, layers and images by id.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source

class Style internal constructor(val styleURI: String) {
    internal var loaded = true
    internal val sources = LinkedHashMap<String, Source>()
    internal val layers = LinkedHashMap<String, Layer>()
    internal val images = HashMap<String, Bitmap>()

    @get:JvmName("styleLoaded")
    val isStyleLoaded: Boolean
        get() = loaded

    fun isStyleLoaded(): Boolean = loaded

    fun addImage(imageId: String, image: Bitmap) {
        images[imageId] = image
    }

    fun removeStyleLayer(layerId: String) {
        layers.remove(layerId)
    }

    fun removeStyleImage(imageId: String) {
        images.remove(imageId)
    }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}
