// Stand-in for the Mapbox Maps SDK v11 attribution plugin (com.mapbox.maps.plugin.attribution), not served by Maven Central: settings only, nothing drawn.
package com.mapbox.maps.plugin.attribution

import com.mapbox.maps.MapView

class AttributionPlugin {
    var enabled = true

    inner class Builder {
        fun setEnabled(enabled: Boolean) = apply { this@AttributionPlugin.enabled = enabled }
    }

    fun updateSettings(block: Builder.() -> Unit) = Builder().block()
}

val MapView.attribution: AttributionPlugin
    get() = getPlugin("MAPBOX_ATTRIBUTION_PLUGIN_ID") { AttributionPlugin() }
