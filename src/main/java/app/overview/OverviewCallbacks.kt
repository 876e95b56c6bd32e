package app.overview

/** A screen that leads to the overview of geofences or to one of them. */
interface OverviewCallbacks {
    fun onOverviewRequested()
    fun onDestinationSelected(itemId: Int)
}
