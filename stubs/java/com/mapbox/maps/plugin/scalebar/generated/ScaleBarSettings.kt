// Stand-in for the Mapbox Maps SDK v11 scale bar plugin (scalebar.generated), not served by Maven Central: settings only, nothing drawn.
package com.mapbox.maps.plugin.scalebar.generated

import android.graphics.Color
import android.view.Gravity
import com.mapbox.maps.plugin.scalebar.LocaleUnitResolver

data class ScaleBarSettings(
    val enabled: Boolean = true,
    val position: Int = Gravity.TOP or Gravity.START,
    val marginLeft: Float = 4f,
    val marginTop: Float = 4f,
    val marginRight: Float = 4f,
    val marginBottom: Float = 4f,
    val textColor: Int = Color.BLACK,
    val primaryColor: Int = Color.BLACK,
    val secondaryColor: Int = Color.WHITE,
    val borderWidth: Float = 2f,
    val height: Float = 2f,
    val textBarMargin: Float = 8f,
    val textBorderWidth: Float = 2f,
    val textSize: Float = 8f,
    val isMetricUnits: Boolean = LocaleUnitResolver.isMetricSystem,
    val refreshInterval: Int = 15,
    val showTextBorder: Boolean = true,
    val ratio: Float = 0.5f,
    val useContinuousRendering: Boolean = false,
) {
    class Builder {
        private var s = ScaleBarSettings()

        fun setEnabled(v: Boolean) = apply { s = s.copy(enabled = v) }
        fun setPosition(v: Int) = apply { s = s.copy(position = v) }
        fun setMarginLeft(v: Float) = apply { s = s.copy(marginLeft = v) }
        fun setMarginTop(v: Float) = apply { s = s.copy(marginTop = v) }
        fun setMarginRight(v: Float) = apply { s = s.copy(marginRight = v) }
        fun setMarginBottom(v: Float) = apply { s = s.copy(marginBottom = v) }
        fun setTextColor(v: Int) = apply { s = s.copy(textColor = v) }
        fun setPrimaryColor(v: Int) = apply { s = s.copy(primaryColor = v) }
        fun setSecondaryColor(v: Int) = apply { s = s.copy(secondaryColor = v) }
        fun setBorderWidth(v: Float) = apply { s = s.copy(borderWidth = v) }
        fun setHeight(v: Float) = apply { s = s.copy(height = v) }
        fun setTextBarMargin(v: Float) = apply { s = s.copy(textBarMargin = v) }
        fun setTextBorderWidth(v: Float) = apply { s = s.copy(textBorderWidth = v) }
        fun setTextSize(v: Float) = apply { s = s.copy(textSize = v) }
        fun setIsMetricUnits(v: Boolean) = apply { s = s.copy(isMetricUnits = v) }
        fun setRefreshInterval(v: Int) = apply { s = s.copy(refreshInterval = v) }
        fun setShowTextBorder(v: Boolean) = apply { s = s.copy(showTextBorder = v) }
        fun setRatio(v: Float) = apply { s = s.copy(ratio = v) }
        fun setUseContinuousRendering(v: Boolean) = apply { s = s.copy(useContinuousRendering = v) }
        fun build() = s
    }
}
