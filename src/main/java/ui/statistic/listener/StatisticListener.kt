package ui.statistic.listener

import activity.ActivityModel

/** An activity row: tapped (opens or closes its message) or dismissed. */
interface StatisticListener {
    fun onItemClicked(item: ActivityModel)
    fun onItemDismissed(item: ActivityModel)
}
