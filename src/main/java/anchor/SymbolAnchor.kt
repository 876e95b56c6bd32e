package anchor

/**
 * Where a symbol's icon sits relative to its point.
 */
typealias SymbolAnchor = com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
