package app.geometry

/** The bounds helpers of app.geo.GeoUtils, under the name BaseMapFragment uses. */
typealias BoundsUtils = app.geo.GeoUtils
