// Stand-in for the Mapbox Maps SDK v11 style extension (com.mapbox.maps.extension.style.layers), not served by Maven Central.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style

fun Style.addLayer(layer: Layer) {
    layers[layer.layerId] = layer
}
