// Stand-in for the Mapbox Maps SDK v11 style extension (com.mapbox.maps.extension.style.types), not served by Maven Central.
package com.mapbox.maps.extension.style.types

import com.mapbox.bindgen.Value

class FormattedSection(val text: String) {
    fun toValue() = Value(text)
}
