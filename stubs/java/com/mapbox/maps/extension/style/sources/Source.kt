// Stand-in for the Mapbox Maps SDK v11 style extension (com.mapbox.maps.extension.style.sources), not served by Maven Central.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style

abstract class Source(val sourceId: String)

fun Style.addSource(source: Source) {
    sources[source.sourceId] = source
}
