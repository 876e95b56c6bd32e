// Stand-in for the Mapbox Maps SDK v11 location component plugin (locationcomponent.generated), not served by Maven Central.
package com.mapbox.maps.plugin.locationcomponent.generated

import com.mapbox.maps.plugin.LocationPuck

class LocationComponentSettings private constructor(val locationPuck: LocationPuck) {
    class Builder(private val locationPuck: LocationPuck) {
        fun build() = LocationComponentSettings(locationPuck)
    }
}
