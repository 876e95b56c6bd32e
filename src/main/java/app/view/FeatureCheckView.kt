package app.view

/** A screen that shows whether Bluetooth and location services are on. */
interface FeatureCheckView {
    fun setBluetoothEnabled(enabled: Boolean)
    fun setLocationEnabled(enabled: Boolean)
}
