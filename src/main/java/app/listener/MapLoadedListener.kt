package app.listener

/**
 * The bike location screen: the range to draw around the phone changed (null: none). It is also
 * the battery-level view of BatteryLevelPresenter, which it does not show.
 */
interface MapLoadedListener : app.bike.listener.MapLoadedListener {
    fun onRangeChanged(range: Int?)

    override fun showBatteryLevel(level: Int) {}
}
