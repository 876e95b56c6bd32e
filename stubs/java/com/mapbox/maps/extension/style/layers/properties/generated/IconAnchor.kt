// Stand-in for the Mapbox Maps SDK v11 style extension (layers.properties.generated), not served by Maven Central.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class IconAnchor {
    CENTER, LEFT, BOTTOM
}
