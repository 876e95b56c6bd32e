package app.bike.view

import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.CTSubscriptionModel

/** The bike edit screen as BikeEditPresenter sees it: [details.BikeInfoView]. */
typealias BikeEditView = details.BikeInfoView

interface ConnectivityView {
    fun showBike(bike: Bike)
    fun showSubscriptionEnd(subscription: CTSubscriptionModel)
    fun showNoSubscription()
}

interface InsuranceView {
    fun showBike(bike: Bike)
    fun showInsuranceSubscription(subscription: CTSubscriptionModel)
}

/** The digital lock screen as LockPresenter sees it. */
interface LockView {
    fun showBike(bike: Bike)
    fun setDigitalLock(locked: Boolean)
    fun onError(error: Throwable)
}
