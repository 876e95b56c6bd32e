/*
 * Pairs an activity record with a mutable expanded flag and a new-item marker.
 */
package activity

import com.privalio.ctkit.sdk.data.CTActivityModel

data class ActivityModel(
        var expanded: Boolean,
        val data: CTActivityModel,
        val isNew: Boolean = false
)
