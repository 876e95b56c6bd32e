package app.listener

/**
 * The bike location screen: the range to draw around the phone changed (null: none), and the
 * bike's battery level (app.bike.listener.MapLoadedListener is this interface).
 */
interface MapLoadedListener {
    fun onRangeChanged(range: Int?)

    fun showBatteryLevel(level: Int) {}
}
