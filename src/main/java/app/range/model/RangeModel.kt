/*
 * Bundles a location, an integer range and an optional callback that is null by default.
 */
package app.range.model

import com.privalio.ctkit.sdk.data.Location

data class RangeModel(
    val location: Location,
    val range: Int,
    val onNoRangeFound: (() -> Unit)? = null
)
