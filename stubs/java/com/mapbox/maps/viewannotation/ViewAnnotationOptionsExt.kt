// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.viewannotation), not served by Maven Central.
package com.mapbox.maps.viewannotation

import com.mapbox.geojson.Geometry
import com.mapbox.maps.ViewAnnotationOptions

fun ViewAnnotationOptions.Builder.geometry(geometry: Geometry) = apply { annotatedGeometry = geometry }
