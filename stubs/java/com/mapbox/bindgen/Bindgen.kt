// Stand-in for Mapbox bindgen (com.mapbox.bindgen, part of the Mapbox Maps SDK v11), not served by Maven Central.
package com.mapbox.bindgen

class Value(val contents: Any)

class Expected<E, V>(val error: E?, val value: V?)
