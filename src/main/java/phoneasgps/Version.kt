package phoneasgps

/** Holds the listener of the phone-as-GPS version check; the dashboard drops it when it goes. */
object Version {
    var listener: Any? = null
        private set

    fun setListener(listener: Any?) {
        this.listener = listener
    }
}
