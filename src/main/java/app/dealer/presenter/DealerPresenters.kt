/*
 * Two presenters follow the bikeState slice of AppStore, subscribing on attach with repeats
 * skipped and unsubscribing on detach. DealerDetailPresenter asks the store for the bike's dealer,
 * links or unlinks one, and reports each dealer change once. DealerMapPresenter passes the bike
 * and the dealer list to the map when they change.
 */
package app.dealer.presenter

import app.action.DealerIdChangedEvent
import app.action.DealersClearAction
import app.action.DealersPageResetAction
import app.action.LinkDealersLoadAction
import app.action.LinkDealersLoadPayload
import app.dealer.contract.DealerDetailView
import app.dealer.contract.DealersMapView
import app.state.BikeState
import app.store.AppStore
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.service.DealerService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The bike's dealer: loads it when the bike has one, links a chosen dealer to the bike and unlinks
 * it again (the bike is then reloaded without one).
 */
class DealerDetailPresenter : BasePresenter2<DealerDetailView>(), StoreSubscriber<BikeState> {
    private var linking: Dealer? = null
    /**
     * reported lets the first loaded state after each attach reach the view even if the dealer
     * equals lastDealer. lastDealer holds the dealer last sent, so later states send only changes.
     */
    private var reported = false
    private var lastDealer: Dealer? = null

    override fun attach(view: DealerDetailView) {
        super.attach(view)
        reported = false
        AppStore.instance.subscribe(this) { state -> state.select { it.bikeState() }.skipRepeats() }
        val state = AppStore.instance.state
        // If the bike names a dealer other than the loaded one, the store is asked to switch; a
        // bike without a dealer id dispatches nothing.
        state.bikeState.bike?.dealerId?.let { id ->
            if (state.dealersState.dealer?.id != id) AppStore.instance.dispatch(DealerIdChangedEvent(id))
        }
    }

    override fun onDetach() {
        AppStore.instance.unsubscribe(this)
        disposables.clear()
    }

    override fun onStateChanged(state: BikeState) {
        state.bike?.let { view?.onBikeChanged(it) }
        val dealers = state.dealers
        dealers.error?.let {
            view?.onError(it)
            return
        }
        if (!dealers.isLoaded) return
        val dealer = dealers.dealer
        // A pending link ends when the loaded dealer has the linked id. Success is reported before
        // the dealer, and this path skips the reported check.
        if (linking != null && dealer?.id == linking?.id) {
            linking = null
            lastDealer = dealer
            view?.onLinkSuccess()
            view?.onDealerChanged(dealer)
            return
        }
        // A bike without a dealer id has none, whatever dealer was loaded before.
        val current = dealer?.takeIf { state.bike?.dealerId != null || it.id == lastDealer?.id }
        if (!reported || current != lastDealer) {
            reported = true
            lastDealer = current
            view?.onDealerChanged(current)
        }
    }

    fun linkDealer(dealer: Dealer) {
        val bike = AppStore.instance.state.bikeState.bike ?: return
        // linking is set before the dispatch so the state it brings can be matched in
        // onStateChanged; without a bike, nothing is dispatched.
        linking = dealer
        AppStore.instance.dispatch(LinkDealersLoadAction(LinkDealersLoadPayload(bike.id, dealer)))
    }

    fun unlinkDealer() {
        val bike = AppStore.instance.state.bikeState.bike ?: return
        disposables.add(DealerService().unlinkDealer(bike.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.onDealerUnlinked()
                AppStore.instance.dispatch(DealersPageResetAction(bike.id))
            }, { view?.onError(it) }))
    }
}

/** All dealers, page by page; the map gets them once the last page is in. */
class DealerMapPresenter : BasePresenter2<DealersMapView>(), StoreSubscriber<BikeState> {
    private var shown: List<Dealer>? = null
    private var bike: Bike? = null

    override fun attach(view: DealersMapView) {
        super.attach(view)
        // Cleared on attach so a new view gets the bike and the dealer list again, even if they
        // are unchanged.
        shown = null
        bike = null
        AppStore.instance.subscribe(this) { state -> state.select { it.bikeState() }.skipRepeats() }
    }

    override fun onDetach() {
        AppStore.instance.unsubscribe(this)
    }

    fun loadDealers() = AppStore.instance.dispatch(DealersClearAction(1))

    override fun onStateChanged(state: BikeState) {
        state.bike?.takeIf { it != bike }?.let {
            bike = it
            view?.onBikeChanged(it)
        }
        val dealers = state.dealers
        if (dealers.error != null && !dealers.isLoaded) {
            view?.onError(dealers.error)
        } else if (dealers.isLoaded && dealers.isEmpty && dealers.dealers.toList() != shown) {
            shown = dealers.dealers.toList()
            view?.onDealersLoaded(ArrayList(dealers.dealers))
        }
    }
}
