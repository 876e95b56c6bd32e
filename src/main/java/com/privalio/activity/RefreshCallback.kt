package com.privalio.activity

import refresh.RefreshTask

/**
 * A refresh follows only when requireReSync is exactly true; false and null are ignored.
 */
class RefreshCallback(
    val activity : DashboardActivity,
    val refreshLocations: Boolean?
) : RefreshTask.RefreshCallbackListener {

    override fun onRefreshChecked(requireReSync: Boolean?) {
        if (requireReSync == true) {
            DashboardActivity.getPresenter(activity)?.refreshBike(refreshLocations)
        }
    }

}
