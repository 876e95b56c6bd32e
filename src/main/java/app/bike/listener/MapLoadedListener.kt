package app.bike.listener

/** Shows the battery level that BatteryLevelPresenter reads from the bike over Bluetooth. */
interface MapLoadedListener {
    fun showBatteryLevel(level: Int)
}
