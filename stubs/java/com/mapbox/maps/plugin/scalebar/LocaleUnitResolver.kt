// Stand-in for the Mapbox Maps SDK v11 scale bar plugin (com.mapbox.maps.plugin.scalebar), not served by Maven Central.
package com.mapbox.maps.plugin.scalebar

import java.util.Locale

object LocaleUnitResolver {
    val isMetricSystem: Boolean
        get() = Locale.getDefault().country.uppercase(Locale.ROOT) !in setOf("US", "LR", "MM")
}
