package style

import property.PropertyValue

/**
 * Base of the app's own style layers (app.maplayer): a Mapbox layer whose id, source and
 * properties are set through plain setters.
 */
abstract class Layer : com.mapbox.maps.extension.style.layers.Layer() {
    abstract fun getId(): String

    override fun getLayerId(): String = getId()

    fun setSourceId(sourceId: String) {
        setProperty(PropertyValue("source", sourceId))
    }

    fun setProperty(property: PropertyValue) {
        setProperty(property.propertyName, property.value)
    }
}
