/*
 * Reads the scale bar options of a map view from its XML attributes into a ScaleBarSettings
 * object. readSettings obtains the mapbox_MapView styled attributes and passes each value to one
 * setter of a builder, through the build helper. When an attribute is not set, the default given
 * beside it is used. Size defaults are written in dp and multiplied by the caller's density to
 * give pixels. The typed array is recycled once the settings are built.
 */
package app.scalebar

import android.content.Context
import android.util.AttributeSet
import com.mapbox.maps.plugin.scalebar.LocaleUnitResolver
import com.mapbox.maps.plugin.scalebar.R
import com.mapbox.maps.plugin.scalebar.generated.ScaleBarSettings

object ScaleBarAttributeReader {
    /**
     * The density must be the display's density factor, because every dimension default is scaled
     * by it.
     */
    fun readSettings(context: Context, attrs: AttributeSet?, density: Float): ScaleBarSettings {
        // With defStyleAttr and defStyleRes both 0, no default style is applied, so values come
        // only from attrs and the theme.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.mapbox_MapView,
            0,
            0
        )
        // The finally block recycles the typed array even if a setter or build() throws.
        return try {
            build {
                setEnabled(
                    typedArray.getBoolean(
                        R.styleable.mapbox_MapView_mapbox_scaleBarEnabled,
                        true
                    )
                )
                // Gravity is read as a plain int flag value, with a fixed fallback when the
                // attribute is absent.
                setPosition(
                    typedArray.getInt(
                        R.styleable.mapbox_MapView_mapbox_scaleBarGravity,
                        8388659
                    )
                )
                // Each margin defaults to 4 dp. For example, with a density of 2.0 the margin is
                // 4.0 * 2.0 = 8 px.
                setMarginLeft(
                    typedArray.getDimension(
                        R.styleable.mapbox_MapView_mapbox_scaleBarMarginLeft,
                        4.0f * density
                    )
                )
                setMarginTop(
                    typedArray.getDimension(
                        R.styleable.mapbox_MapView_mapbox_scaleBarMarginTop,
                        4.0f * density
                    )
                )
                setMarginRight(
                    typedArray.getDimension(
                        R.styleable.mapbox_MapView_mapbox_scaleBarMarginRight,
                        4.0f * density
                    )
                )
                setMarginBottom(
                    typedArray.getDimension(
                        R.styleable.mapbox_MapView_mapbox_scaleBarMarginBottom,
                        4.0f * density
                    )
                )
                // Colors are read as packed ARGB ints, and each one has its own fixed fallback.
                setTextColor(
                    typedArray.getColor(
                        R.styleable.mapbox_MapView_mapbox_scaleBarTextColor,
                        -16777216
                    )
                )
                setPrimaryColor(
                    typedArray.getColor(
                        R.styleable.mapbox_MapView_mapbox_scaleBarPrimaryColor,
                        -16777216
                    )
                )
                setSecondaryColor(
                    typedArray.getColor(
                        R.styleable.mapbox_MapView_mapbox_scaleBarSecondaryColor,
                        -1
                    )
                )
                // The border width and the bar height (below) both default to 2 dp.
                setBorderWidth(
                    typedArray.getDimension(
                        R.styleable.mapbox_MapView_mapbox_scaleBarBorderWidth,
                        2.0f * density
                    )
                )
                setHeight(
                    typedArray.getDimension(
                        R.styleable.mapbox_MapView_mapbox_scaleBarHeight,
                        2.0f * density
                    )
                )
                // The gap between the text and the bar, and the text size further down, both
                // default to 8 dp.
                setTextBarMargin(
                    typedArray.getDimension(
                        R.styleable.mapbox_MapView_mapbox_scaleBarTextBarMargin,
                        8.0f * density
                    )
                )
                setTextBorderWidth(
                    typedArray.getDimension(
                        R.styleable.mapbox_MapView_mapbox_scaleBarTextBorderWidth,
                        2.0f * density
                    )
                )
                setTextSize(
                    typedArray.getDimension(
                        R.styleable.mapbox_MapView_mapbox_scaleBarTextSize,
                        8.0f * density
                    )
                )
                // This is read as a raw int with no density scaling.
                setRefreshInterval(
                    typedArray.getInt(
                        R.styleable.mapbox_MapView_mapbox_scaleBarRefreshInterval,
                        15
                    )
                )
                // When the attribute is absent, the device locale decides whether metric units are
                // used.
                setIsMetricUnits(
                    typedArray.getBoolean(
                        R.styleable.mapbox_MapView_mapbox_scaleBarIsMetricUnits,
                        LocaleUnitResolver.isMetricSystem
                    )
                )
                // This is read as a float with no density scaling and defaults to 0.5.
                setRatio(
                    typedArray.getFloat(
                        R.styleable.mapbox_MapView_mapbox_scaleBarRatio,
                        0.5f
                    )
                )
                setShowTextBorder(
                    typedArray.getBoolean(
                        R.styleable.mapbox_MapView_mapbox_scaleBarShowTextBorder,
                        true
                    )
                )
                // Continuous rendering stays off unless the attribute enables it.
                setUseContinuousRendering(
                    typedArray.getBoolean(
                        R.styleable.mapbox_MapView_mapbox_scaleBarUseContinuousRendering,
                        false
                    )
                )
            }
        } finally {
            // After recycle the typed array must not be read again, so every value is read inside
            // the try block.
            typedArray.recycle()
        }
    }
}
