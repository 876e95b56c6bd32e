package contract

import app.bike.view.ConnectivityView
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.CTSubscriptionModel

/**
 * The subscription details screen: what ConnectivityPresenter shows on it (the bike, the
 * connectivity subscription) and the actions of its header and manage sheet.
 */
interface SubscriptionActions : ConnectivityView {
    fun bindBike(bike: Bike)
    fun bindSubscription(subscription: CTSubscriptionModel)
    fun showManageSheet()
    fun onRemoveClick()
    fun onDisconnectClick()
    fun onCloseClick()
    fun onAttachedToUi()

    override fun showBike(bike: Bike) = bindBike(bike)

    override fun showSubscriptionEnd(subscription: CTSubscriptionModel) = bindSubscription(subscription)

    /** The screen lays itself out for a bike without a subscription when it opens. */
    override fun showNoSubscription() {
    }
}
