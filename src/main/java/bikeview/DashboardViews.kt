package bikeview

import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.data.CTActivityModel
import com.privalio.ctkit.sdk.data.CTBikeStateModel
import com.privalio.ctkit.sdk.data.Dealer

/**
 * The dashboard activity as its presenter (EvtaVelPresenter) sees it. The presenter calls it in
 * the show... form; those calls go to the activity's callbacks.
 */
interface EvtaVelView {
    fun onBikeTypeUpdated(bikeType: BikeType?)
    fun onActivitiesUpdated(activities: ArrayList<CTActivityModel>)
    fun onNoInternet()
    fun setProgressVisible(visible: Boolean)
    fun onBikeFeatures(bike: Bike, features: BikeFeatures)
    fun onContactRequested(requestContact: Boolean)
    fun onContactShow()
    fun onRestartRequested()
    fun onHidden()
    fun onBikeRegistrationRequested()

    fun showBike(bike: Bike, features: BikeFeatures) = onBikeFeatures(bike, features)
    fun setLoading(loading: Boolean) = setProgressVisible(loading)
    fun showNoInternet() = onNoInternet()
    fun showActivities(activities: ArrayList<CTActivityModel>) = onActivitiesUpdated(activities)
    /** Without bikes the rider registers one. */
    fun showNoBike() = onBikeRegistrationRequested()
    /** A stolen bike: the app starts over, which leads to the theft case (NavigationHelper.moveForward). */
    fun showStolenWarning() = onRestartRequested()
    /** A session error: the rider is offered to contact support. */
    fun showMessage(message: String?) = onContactRequested(true)
}

/** The devices tab: the selected bike with its dealer, features, insurance, state and Bluetooth id. */
interface BikeDetailsView {
    fun showBike(bike: Bike)
    fun showDealer(dealer: Dealer?)
    fun showBikeFeatures(features: BikeFeatures)
    fun showStoredFeatures(features: BikeFeatures)
    fun showBluetoothFeatures()
    fun showBikeState(state: CTBikeStateModel)
    fun showInsuranceProvider(provider: String?)
    fun showBikeId(id: String)
    fun showLoginRequired()
    fun onError(error: Throwable)
}

/** The digital lock: the lock state and whether the rider may switch it. */
interface BikeStateView {
    fun showFeatures(features: BikeFeatures)
    fun setDigitalLockLocked(locked: Boolean)
    fun setLockEnabled(enabled: Boolean)
    fun onError(error: Throwable)
}
