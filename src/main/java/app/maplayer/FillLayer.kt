/*
 * Wraps a fill layer tied to one source. The constructor records the source id, and each setter
 * stores a named style property through the inherited setProperty and returns this so calls chain.
 * Colors pass through ColorConverter.toRgbaColor before they are stored.
 */
package app.maplayer

import colorutil.ColorConverter
import com.mapbox.maps.extension.style.expressions.generated.Expression
import property.PropertyValue
import style.Layer

class FillLayer(
    private val layerId: String,
    private val sourceId: String,
) : Layer() {
    /**
     * Runs at construction, so the layer has its source id before any setter adds a property.
     */
    init {
        setSourceId(sourceId)
    }
    override fun getId(): String = layerId
    override fun getType(): String = "fill"

    companion object

    fun setFillColor(color: Int): FillLayer {
        setProperty(PropertyValue("fill-color", ColorConverter.toRgbaColor(color)))
        return this
    }
    fun setFillOutlineColor(color: Int): FillLayer {
        setProperty(PropertyValue("fill-outline-color", ColorConverter.toRgbaColor(color)))
        return this
    }
    fun setFilter(filter: Expression): FillLayer {
        setProperty(PropertyValue("filter", filter))
        return this
    }

    // The Mapbox layer DSL names, as the map overlays call them.
    fun fillColor(color: Int) = setFillColor(color)
    fun fillOutlineColor(color: Int) = setFillOutlineColor(color)
}
