// Stand-in for the Mapbox Maps SDK v11 style extension (sources.generated), not served by Maven Central: holds its GeoJSON, does no clustering.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource private constructor(sourceId: String, val clusterMaxZoom: Long?) : Source(sourceId) {
    internal var features: List<Feature> = emptyList()

    fun featureCollection(value: FeatureCollection) = apply { features = value.features().orEmpty() }

    fun feature(value: Feature) = apply { features = listOf(value) }

    class Builder(private val sourceId: String) {
        private var clusterMaxZoom: Long? = null

        fun cluster(value: Boolean) = this

        fun clusterRadius(value: Long) = this

        fun clusterMaxZoom(value: Long) = apply { clusterMaxZoom = value }

        fun build() = GeoJsonSource(sourceId, clusterMaxZoom)
    }
}
