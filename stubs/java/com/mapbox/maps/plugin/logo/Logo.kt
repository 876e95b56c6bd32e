// Stand-in for the Mapbox Maps SDK v11 logo plugin (com.mapbox.maps.plugin.logo), not served by Maven Central: settings only, nothing drawn.
package com.mapbox.maps.plugin.logo

import android.view.Gravity
import com.mapbox.maps.MapView

class LogoPlugin {
    var enabled = true
    var position = Gravity.BOTTOM or Gravity.START

    inner class Builder {
        fun setEnabled(enabled: Boolean) = apply { this@LogoPlugin.enabled = enabled }
    }

    fun updateSettings(block: Builder.() -> Unit) = Builder().block()
}

val MapView.logo: LogoPlugin
    get() = getPlugin("MAPBOX_LOGO_PLUGIN_ID") { LogoPlugin() }
