package app.bike

/** A screen that needs the phone's location services on. */
interface LocationStatusView {
    fun showLocationEnabled(enabled: Boolean)
}
