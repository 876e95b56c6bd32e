package expression

/**
 * A style expression, as filters and colours of the app's layers take it.
 */
typealias ColorValue = com.mapbox.maps.extension.style.expressions.generated.Expression
