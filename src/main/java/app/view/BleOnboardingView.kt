package app.view

/** A screen that searches for the bike over Bluetooth. */
interface BleOnboardingView {
    fun showConnected()
    fun showNoDevices()
    fun showMultipleDevices()
}
