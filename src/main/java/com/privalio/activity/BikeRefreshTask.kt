/*
 * Timer task whose every run builds a RefreshTask around a RefreshCallback for the dashboard
 * activity.
 */
package com.privalio.activity

import refresh.RefreshTask
import java.util.TimerTask

class BikeRefreshTask (
    val activity : DashboardActivity,
    val refreshLocations: Boolean?
) : TimerTask() {

        override fun run() {
            RefreshTask(RefreshCallback(activity, refreshLocations))
        }
}
