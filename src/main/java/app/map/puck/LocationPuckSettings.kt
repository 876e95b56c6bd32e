/*
 * Builds location component settings for a puck by running the caller's lambda on a fresh builder
 * and then building it.
 */
package app.map.puck

import com.mapbox.maps.plugin.LocationPuck
import com.mapbox.maps.plugin.locationcomponent.generated.LocationComponentSettings

fun createLocationSettings(locationPuck: LocationPuck, block: LocationComponentSettings.Builder.() -> Unit): LocationComponentSettings {
    val builder = LocationComponentSettings.Builder(locationPuck)
    block.invoke(builder)
    return builder.build()
}
