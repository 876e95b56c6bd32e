/*
 * Presenter that ties an EvtaVelView to the global AppStore: attach subscribes it, and onDetach
 * clears the cached bike and claim flag and unsubscribes. User methods only dispatch store
 * actions. onStateChanged reacts to each new AppState by reporting mapped errors and running a
 * one-time bike check per attachment (claim, stolen, no-bike, render). It then lists activities
 * newer than filterTime. bike and bikeFeatures are cached so renderBike can draw once both are
 * known.
 */
package app.evtavel

import app.action.BikeSelected
import app.action.ConnectAction
import app.action.CountAction
import app.action.DisconnectAction
import app.action.RefreshAction
import app.appstate.AppState
import app.appstate.AppStore
import app.logging.Logger
import app.store.StoreSubscriber
import app.subscription.SubscriptionChecker
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.data.CTActivityModel
import com.privalio.ctkit.sdk.errorhandling.CTErrorProtocol
import com.privalio.ctkit.sdk.errorhandling.ErrorMapper
import com.privalio.ctkit.sdk.service.SubscriptionService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class EvtaVelPresenter : BasePresenter2<EvtaVelView>(), StoreSubscriber<AppState>{

    private var bike: Bike? = null
    private var bikeFeatures: BikeFeatures? = null
    private var filterTime: Long? = null
    /**
     * Gates the bike/claim block of onStateChanged to run at most once until onDetach resets it.
     */
    private var claimChecked = false


    override fun onDetach() {
        bike = null
        claimChecked = false
        unsubscribe()
        super.onDetach()
    }

    /**
     * Draws nothing until both bike and features have been cached.
     */
    override fun renderBike() {
        if (bike != null && bikeFeatures != null) {
            view?.showBike(bike!!, bikeFeatures!!)
        }
    }

    /**
     * The stored value is compared against each activity's creationDate.time in onStateChanged;
     * CountAction(1) is dispatched on every call.
     */
    fun setFilterTime(filterTime: Long) {
        this.filterTime = filterTime
        AppStore.getStore().dispatch(CountAction(1))
    }

    fun requestBikes() {
        AppStore.getStore().dispatch(RefreshAction())
    }

    /**
     * With no selected bike it only dispatches a refresh and leaves the result to arrive through
     * onStateChanged.
     */
    fun loadBike() {
        val selectedBike = AppStore.getStore().state.bikeState.bike
        if (selectedBike != null) {
            bike = AppStore.getStore().state.bikeState.bike
            bikeFeatures = AppStore.getStore().state.featuresState.features

            val subscriptionChecker = SubscriptionChecker
            // A claim is attempted only for an owner holding neither a connectivity nor an
            // insurance subscription.
            if (!subscriptionChecker.hasConnectivitySubscription() && !subscriptionChecker.hasInsuranceSubscription() && selectedBike.isOwner) {
                claimBike(selectedBike)
            }

            renderBike()
        } else {
            AppStore.getStore().dispatch(RefreshAction())
        }
    }

    private fun claimBike(bike: Bike) {
        // Bikes without an imei are skipped; the request's disposable goes into the store's
        // disposables, not the presenter's, so onDetach does not cancel it.
        if (bike.imei != null) {
            val disposable = SubscriptionService().claimBike(bike).subscribe(Action { onClaimSuccess() }, Consumer<Throwable>(::onClaimFailure))
            AppStore.getDisposables().add(disposable)
        }
    }

    private fun onClaimSuccess() {
        Logger.log("claim call succes")
    }

    private fun onClaimFailure(e: Throwable) {
        Logger.log("claim call failed: $e")
    }

    fun sendPrimaryAction() {
        AppStore.getStore().dispatch(ConnectAction())
    }

    fun sendSecondaryAction() {
        AppStore.getStore().dispatch(DisconnectAction())
    }

    override fun onStateChanged(state: AppState) {
        // The whole handler is skipped while loading or offline, so setLoading here always
        // receives false.
        if (!state.bikeState.isLoading && !state.network.isOffline) {
            view?.setLoading(state.bikeState.isLoading)

            val error = state.bikeState.error
            // Only errors that ErrorMapper turns into CTErrorProtocol are reported; anything
            // thrown while reporting is logged and swallowed.
            if (error != null && ErrorMapper.map(error) is CTErrorProtocol) {
                try {
                    FirebaseCrashlytics.getInstance().recordException(error)
                    Logger.error(error)
                    val ctError = ErrorMapper.map(error) as CTErrorProtocol
                    if (ctError.code == "ctkit.error.no-internet") {
                        view?.showNoInternet()
                    }
                } catch (e: Exception) {
                    Logger.error(e)
                }
            }

            // claimChecked is set before the empty-list test, so the no-bike screen is shown once
            // per attachment.
            if (state.bikeState.isLoaded && SubscriptionChecker.hasSubscriptionData() && state.featuresState.isReady && !claimChecked) {
                val subscriptionChecker = SubscriptionChecker
                claimChecked = true
                if (state.bikeState.bikes.isEmpty()) {
                    onNoBike()
                    // Returning here also skips the dialog and activities handling for this state.
                    return
                }

                val stateBike = state.bikeState.bike
                if (stateBike != null) {
                    bike = state.bikeState.bike
                    bike?.let {
                        // A stolen bike ends the handler, so features, claim, render, dialog and
                        // activities are not processed for this state.
                        if (it.stolen) {
                            view?.showStolenWarning()
                            return
                        }
                    }

                    bikeFeatures = state.featuresState.features

                    if (!subscriptionChecker.hasConnectivitySubscription() && !subscriptionChecker.hasInsuranceSubscription() && stateBike.isOwner) {
                        claimBike(stateBike)
                    }

                    renderBike()
                }

            }

            // The message is shown again on every distinct state while the dialog flag stays true.
            if (state.dialog.isVisible) {
                view?.showMessage(state.dialog.message)
            }

             if(state.activities.isLoaded) {
                 val activityList = state.activities.items
                 var filteredList : ArrayList<CTActivityModel> ?= null

                 if (filterTime != null) {
                     // The comparison is strict: with filterTime 1000, an activity at 1500 is kept
                     // and one at 1000 is dropped; an empty result means showActivities is not
                     // called.
                     filteredList = activityList.filter { filterTime!! < it.creationDate.time } as ArrayList<CTActivityModel>

                     if (filteredList.isNotEmpty()) {
                         view?.showActivities(filteredList)
                     }
                 }
            }
        }
    }

    private fun onNoBike() {
        view?.showNoBike()
    }

    override fun attach(view: EvtaVelView) {
        super.attachView(view)
        subscribeStore()
    }

    /**
     * Reselects the current bike and refreshes; true then dispatches connect, false disconnect,
     * and null neither.
     */
    fun refreshBike(connect: Boolean?) {
        Logger.log("🧡 freshing up bike")
        AppStore.getStore().state.bikeState.bike?.let {
            AppStore.getStore().dispatch(BikeSelected(it))
        }
        AppStore.getStore().dispatch(RefreshAction())
        connect?.let {
            when (it) {
                true -> {
                    AppStore.getStore().dispatch(ConnectAction())
                }
                else -> {
                    AppStore.getStore().dispatch(DisconnectAction())
                }
            }
        }
    }

    fun subscribeStore() {
        // Only react when the state really changed
        AppStore.getStore().subscribe(this) { appState ->
            appState.select { it }.distinctUntilChanged { oldState, newState -> oldState == newState }
        }
    }

    private fun unsubscribe() {
        AppStore.getStore().unsubscribe(this)
    }
}
