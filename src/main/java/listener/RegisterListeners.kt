package listener

import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeType

/** A registration screen whose navigation bar has a close button. */
interface NavigationCloseListener {
    fun onNavigationClose()
}

/**
 * The IMEI screen (layout imei and BikeRegistrationPresenter, which names it BikeTypeListener in
 * app.bike): its buttons, and what the presenter tells it.
 */
interface BikeTypeListener : NavigationCloseListener {
    fun onBikeTypeLoaded(brand: BikeType)
    fun startScanner()
    fun openNextStep()
    fun showRetryDialog()
    fun onBikeCreated(bike: Bike)
    fun onOpenError()
    fun showCreateError()

    /** The bike type the IMEI step shows. */
    fun showImei(bikeType: BikeType?) {
        bikeType?.let { onBikeTypeLoaded(it) }
    }

    /** The bike is registered (and claimed). */
    fun showBike(bike: Bike) = onBikeCreated(bike)

    /** Too many registration attempts: the flow closes. */
    fun showRateLimit() = showRetryDialog()

    fun showRegisterError() = showCreateError()
}

/** The actions of the wrong-IMEI screen. */
interface ImeiErrorListener : NavigationCloseListener {
    fun onCloseClicked()
}
