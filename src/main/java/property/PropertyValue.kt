package property

/**
 * One style property of a layer: its style-spec name ("icon-image", "fill-color", ...) and value.
 */
class PropertyValue(val propertyName: String, val value: Any?)
