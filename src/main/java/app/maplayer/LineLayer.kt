/*
 * Builds a line layer for one source and stores its color and width as named properties through
 * the inherited setProperty; each setter returns this so calls chain.
 */
package app.maplayer

import colorutil.ColorConverter
import property.PropertyValue
import style.Layer

class LineLayer(
    private val layerId: String,
    private val sourceId: String,
) : Layer() {
    init {
        setSourceId(sourceId)
    }
    override fun getId(): String = layerId
    override fun getType(): String = "line"

    companion object

    fun setLineColor(color: Int): LineLayer {
        setProperty(PropertyValue("line-color", ColorConverter.toRgbaColor(color)))
        return this
    }

    /**
     * The width is stored as given, with no range check.
     */
    fun setLineWidth(width: Double): LineLayer {
        setProperty(PropertyValue("line-width", width))
        return this
    }

    // The Mapbox layer DSL names, as the map overlays call them.
    fun lineColor(color: Int) = setLineColor(color)
    fun lineWidth(width: Double) = setLineWidth(width)
}
