/*
 * Configures a symbol layer that draws icons and text for one source. The constructor records the
 * source id. Every setter wraps its argument in a PropertyValue keyed by a style property name,
 * passes it to the inherited setProperty and returns this so calls chain. Only setTextColor
 * converts its input, turning an Int color into an RGBA value; lists, enums, strings and numbers
 * are stored unchanged. The short names at the end forward one to one to the setters.
 */
package app.maplayer

import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import colorutil.ColorConverter
import com.mapbox.maps.extension.style.expressions.generated.Expression
import property.PropertyValue
import style.Layer

class SymbolLayer(
    private val layerId: String,
    private val sourceId: String,
) : Layer() {
    init {
        setSourceId(sourceId)
    }
    override fun getId(): String = layerId
    override fun getType(): String = "symbol"

    companion object

    /**
     * Stored under the plain "filter" key, the same key FillLayer uses, not under an icon- or
     * text- name.
     */
    fun setFilter(filter: Expression): SymbolLayer {
        setProperty(PropertyValue("filter", filter))
        return this
    }

    fun setIconAllowOverlap(allowOverlap: Boolean): SymbolLayer {
        setProperty(PropertyValue("icon-allow-overlap", allowOverlap))
        return this
    }

    fun setIconAnchor(iconAnchor: IconAnchor): SymbolLayer {
        setProperty(PropertyValue("icon-anchor", iconAnchor))
        return this
    }

    fun setIconImage(iconImage: String): SymbolLayer {
        setProperty(PropertyValue("icon-image", iconImage))
        return this
    }

    /**
     * The list is stored unchanged, with no check on its length.
     */
    fun setIconOffset(iconOffset: List<Double>): SymbolLayer {
        setProperty(PropertyValue("icon-offset", iconOffset))
        return this
    }
    fun setIconSize(size: Double): SymbolLayer {
        setProperty(PropertyValue("icon-size", size))
        return this
    }

    fun setTextAllowOverlap(allowOverlap: Boolean): SymbolLayer {
        setProperty(PropertyValue("text-allow-overlap", allowOverlap))
        return this
    }

    /**
     * Unlike the other text setters, this one converts the Int color with
     * ColorConverter.toRgbaColor before storing it.
     */
    fun setTextColor(color: Int): SymbolLayer {
        setProperty(PropertyValue("text-color", ColorConverter.toRgbaColor(color)))
        return this
    }
    /**
     * Font names are passed through as one list, in the order given.
     */
    fun setTextFont(textFont: List<String>): SymbolLayer {
        setProperty(PropertyValue("text-font", textFont))
        return this
    }

    fun setTextIgnorePlacement(ignorePlacement: Boolean): SymbolLayer {
        setProperty(PropertyValue("text-ignore-placement", ignorePlacement))
        return this
    }

    fun setTextOffset(textOffset: List<Double>): SymbolLayer {
        setProperty(PropertyValue("text-offset", textOffset))
        return this
    }

    fun setTextField(textField: String): SymbolLayer {
        setProperty(PropertyValue("text-field", textField))
        return this
    }

    fun setTextSize(size: Double): SymbolLayer {
        setProperty(PropertyValue("text-size", size))
        return this
    }

    // The Mapbox layer DSL names, as the map overlays call them.
    fun iconImage(iconImage: String) = setIconImage(iconImage)
    fun iconAnchor(iconAnchor: IconAnchor) = setIconAnchor(iconAnchor)
    fun iconAllowOverlap(allowOverlap: Boolean) = setIconAllowOverlap(allowOverlap)
    fun iconSize(size: Double) = setIconSize(size)
    fun iconOffset(iconOffset: List<Double>) = setIconOffset(iconOffset)
    /**
     * Returns the same SymbolLayer as setFilter, so DSL names and setter names can be mixed in one
     * chain.
     */
    fun filter(filter: Expression) = setFilter(filter)
    fun textSize(size: Double) = setTextSize(size)
    fun textField(textField: String) = setTextField(textField)
    fun textOffset(textOffset: List<Double>) = setTextOffset(textOffset)
    fun textFont(textFont: List<String>) = setTextFont(textFont)
    fun textColor(color: Int) = setTextColor(color)
    fun textIgnorePlacement(ignorePlacement: Boolean) = setTextIgnorePlacement(ignorePlacement)
    fun textAllowOverlap(allowOverlap: Boolean) = setTextAllowOverlap(allowOverlap)
}
