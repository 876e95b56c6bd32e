// Stand-in for the Mapbox Maps SDK v11 plugins (com.mapbox.maps.plugin), not served by Maven Central.
package com.mapbox.maps.plugin

abstract class LocationPuck
