package com.privalio.component.troubleshooting.service.model

import checks.StatusCheckType
import troubleshootingtype.TroubleShootingPageType

/** One help page: what to look at ([items], in order) for a problem, with its icon's drawable name. */
data class TroubleShootingPage(
    val title: String,
    val description: String,
    val iconName: String?,
    val status: String,
    val items: ArrayList<String>,
    val type: TroubleShootingPageType
)

/** One row of a troubleshooting card: a check (its [itemType] for the device checks) and its value. */
data class TroubleshootingItemModel(
    val itemTitle: String,
    val itemType: StatusCheckType?,
    val itemValue: String? = null
)
