/*
 * Builds a ScaleBarSettings by running the initializer on a fresh Builder.
 */
package app.scalebar

import com.mapbox.maps.plugin.scalebar.generated.ScaleBarSettings

fun build(initializer: ScaleBarSettings.Builder.() -> Unit): ScaleBarSettings {
    return ScaleBarSettings.Builder().apply(initializer).build()
}
