package app.dealer.contract

import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Dealer
import java.util.ArrayList

/** The bike's dealer changed; null: the bike has none. */
interface DealerSelectionListener {
    fun onDealerChanged(dealer: Dealer?)
}

/** The dealer screen as its presenter reports to it. */
interface DealerDetailView : DealerSelectionListener {
    fun onBikeChanged(bike: Bike)
    fun onLinkSuccess()
    fun onDealerUnlinked()
    fun onError(error: Throwable)
}

/** The dealer screen's controls. */
interface DealerFragmentCallbacks {
    fun onToggleDetails()
    fun onDealerActionClick()
    fun onUnlinkClick()
    fun showDealersMap()
}

/** The dealers map as its presenter reports to it. */
interface DealersMapView {
    fun onDealersLoaded(dealers: ArrayList<Dealer>)
    fun onBikeChanged(bike: Bike)
    fun onError(throwable: Throwable)
}
