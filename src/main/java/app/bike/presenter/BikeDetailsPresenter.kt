/*
 * Drives a bike details screen from the bike slice of the app store. The selected bike is read at
 * construction; after attach, each distinct BikeState either swaps the bike when the selection
 * changed, reports a features error, or shows dealer, features, insurance provider and bike state
 * model. New features run the stored-features display, the login prompt and the insurance check
 * together. Bike ids from Analytics are streamed to the view once subscribeIfBluetooth finds the
 * Bluetooth flag set, and detachView unsubscribes from the store before the base class detaches.
 */
package app.bike.presenter

import bikeview.BikeDetailsView
import account.AccountStore
import app.AppState
import app.AppStore
import app.action.BikesResetAction
import app.event.Analytics
import app.state.BikeState
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.data.CTBikeStateModel
import logging.Logger
import types.SubscriptionType
import concurrency.IoScheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class BikeDetailsPresenter : BasePresenter2<BikeDetailsView>(), StoreSubscriber<BikeState> {


    /**
     * Set from the selected bike in init and replaced in onStateChanged; null while no bike is
     * selected.
     */
    private var bike:Bike? = null
    /**
     * Holds the store's selected bike read during a selection change, to be compared with bike by
     * id.
     */
    private var previousBike:Bike? = null
    /**
     * Last features shown; each new features value is compared with it so the features block runs
     * only on a change.
     */
    private var bikeFeatures:BikeFeatures?= null
    private var bikeStateModel:CTBikeStateModel? = null

    companion object {
        private fun bikeStateSelector(appState: Subscription<AppState>): Subscription<BikeState> {
            return appState.select(Companion::selectBikeState).
                    distinctUntilChanged(Companion::isSameState)
        }

        private fun selectBikeState(appState: AppState): BikeState {
            return appState.bikeState()
        }

        private fun isSameState(oldState: BikeState, newState: BikeState): Boolean {
            return oldState == newState
        }

        /**
         * Error handler for the bike id stream; errors are logged, not shown.
         */
        private fun logError(it: Throwable) = Logger.error(it)
    }

    init {
        loadBike()
    }

    // Accounts created after the contract start get no insurance provider shown
    private fun checkInsurance() {
        // The contract start is parsed with this day-month-year pattern; a string in another shape
        // makes LocalDate.parse throw.
        val formatter = DateTimeFormat.forPattern("dd-MM-yyyy")
        val creationDate = AppStore.instance.state().accountState().user()?.creationDate?.let { DateTime(it).toLocalDate() }
        val contractStart = AccountStore.instance()?.contract()?.startDate()?.let { LocalDate.parse(it, formatter) }

        // The checks run in order and the first match returns, so only a user who is not logged in
        // reaches the provider lookup.
        if (contractStart != null && creationDate != null && creationDate > contractStart) {
            return
        } else if (AccountStore.instance()?.contract()?.isActive == false) {
            return
        } else if (AppStore.instance.state().bikeFeaturesState().features()?.uninsurable == true) {
            return
        } else if (AccountStore.instance()?.session()?.isLoggedIn != true) {
            val currentSubscription = AppStore.instance.state().subscriptionsState().subscriptions().firstOrNull { it.type == SubscriptionType.INSURANCE }
            // A missing insurance subscription, or one whose active flag is null, is treated like
            // an active one.
            if (currentSubscription?.active == true || currentSubscription?.active == null) {
                val provider = currentSubscription?.insurance?.provider
                if (provider != null) {
                    view?.showInsuranceProvider(provider)
                    return
                }
            }
            // Reached when no provider was found, including for an inactive subscription, so the
            // view shows no provider.
            view?.showInsuranceProvider(null)
        }

    }


    private fun loadBike() {
            // Leaves bike unchanged when the store has no selected bike.
            AppStore.instance.state().bikesState().selectedBike()?.let{
                bike = it
            }
    }

    private fun subscribeToStore() {
        AppStore.instance.subscribe(this, BikeDetailsPresenter.Companion::bikeStateSelector)
    }

    private fun subscribeToBluetooth() {
        // Each emitted id is shown on the main thread; the resulting disposable goes into the
        // Analytics subscriptions, and detachView does not dispose it.
        Analytics.observeBikeIds()
                .subscribeOn(IoScheduler.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    view?.showBikeId(it)
                }, Companion::logError)
                ?.let {Analytics.subscriptions().add(it)}
    }

    private fun showFeatures() {
        bikeFeatures?.let { view?.showStoredFeatures(it) }

    }

    private fun showDefaultView() {
        if (AccountStore.instance()?.session()?.isLoggedIn != true) {
            view?.showLoginRequired()
        }
    }

    override fun detachView() {
        AppStore.instance.unsubscribe(this)
        super.detachView()
    }



    override fun updateView() {
        bike?.let {
            // A bike without a dealer first clears the dealer on screen, then the bike is shown.
            if (it.dealerId == null) {
                view?.showDealer(null)
            }
            view?.showBike(it)
        }
    }


    fun connectIfNamed() {
        // connectBike runs only for a bike with a Bluetooth name; otherwise nothing is tracked.
        if (bike?.bluetoothName != null) {
            connectBike()
        }
    }

    fun subscribeIfBluetooth() {
        // Depends on features already received in onStateChanged; before that bikeFeatures is null
        // and nothing subscribes.
        if (bikeFeatures?.bluetooth  == true) {
            subscribeToBluetooth()
        }
    }



    fun getBike(): Bike? {
        return bike
    }



    fun connectBike() {
        Analytics.trackBikeConnect(bike)
        Analytics.trackConnectionAttempt()
    }

    fun requestRefresh() {
        val action = BikesResetAction()
        AppStore.instance.dispatch(action)
    }

    override fun onStateChanged(state: BikeState) {
        // Another bike was selected; switch to it unless it is the one already shown
        if (state.featuresState().selectionChanged()) {
            // Reads the newly selected bike from the store.
            this.previousBike = AppStore.instance.state().bikesState().selectedBike()
            // With no current bike the selection change is ignored entirely.
            if (bike != null) {
                if (previousBike != null) {
                    val bikeId = bike!!.id
                    val newBikeId = previousBike!!.id
                    // The same id as the shown bike means the state is dropped without any change.
                    if (bikeId == newBikeId) return
                }
                bike = previousBike
                // loadBike re-reads the store's selection into bike, so a null selection keeps the
                // bike just assigned only if it is non-null.
                loadBike()
            }
            // A selection-change state never reaches the error, dealer or features handling below.
            return
        }

        // An error stops processing, so dealer and features carried in the same state are not
        // shown.
        state.featuresState().error?.let {
            view?.onError(it)
            return
        }


        // The dealer is pushed on every loaded dealers state, including a null dealer.
        if (state.dealersState().isLoaded) {
            view?.showDealer(state.dealersState().dealer)
        }
        if (state.featuresState().isLoaded) {
            state.featuresState().features?.let {
                // The features block runs only when the features differ from the stored ones.
                if (bikeFeatures != it || bikeFeatures == null) {
                    bikeFeatures = it
                    showFeatures()
                    showDefaultView()
                    checkInsurance()
                    view?.showBikeFeatures(it)
                    if (it.bluetooth == true) {
                        view?.showBluetoothFeatures()
                    }
                }
            }
            // The bike state model is shown only when features are loaded, and on every such state
            // even if unchanged.
            state.modelState().model?.let {
                bikeStateModel = it
                view?.showBikeState(it)
            }
        }
    }

    override fun attach(view: BikeDetailsView) {
        super.attachView(view)
        subscribeToStore()
    }


    fun stopBluetooth() {
        Analytics.trackStopBluetooth()
        // After tracking the stop, a bike with a Bluetooth name is tracked as connecting again.
        connectIfNamed()
    }
}
