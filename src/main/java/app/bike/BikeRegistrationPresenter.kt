/*
 * Registers a bike and then claims it, resetting the store's bikes around both steps. attach
 * subscribes to the store's single-bike state, and onStateChanged shows the IMEI step when loading
 * has ended with an error. registerBike runs on io and handles results on the main thread. Each
 * emitted bike is reset, set and stored, and completion triggers syncBikeData, which needs that
 * stored bike. Whether the claim succeeds or fails, the bike is shown, and a failure also resets
 * the bikes. onDetach disposes all requests and unsubscribes from the store.
 */
package app.bike

import app.action.BikeSetAction
import app.action.BikesResetAction
import app.action.BikeUpdatedAction
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.state.SingleBikeState
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import app.store.AppState
import app.store.AppStore
import base.BasePresenter
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.errorhandling.CTErrorProtocol
import com.privalio.ctkit.sdk.errorhandling.ErrorMapper
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.SubscriptionService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BikeRegistrationPresenter : BasePresenter<BikeTypeListener>(), StoreSubscriber<SingleBikeState> {

    private var bike: Bike? = null
    private var disposables = CompositeDisposable()

    override fun onDetach() {
        // After dispose the composite disposes anything added later at once, so requests started
        // on this instance after detach are cancelled immediately.
        disposables.dispose()
        unobserveAppState()
    }

    override fun updateView() {
    }

    override fun onStateChanged(state: SingleBikeState) {
        // Only a finished load that carries an error sends the view back to the IMEI step with the
        // current bike type.
        if (!state.isLoading() && state.hasError()) {
            view?.showImei(state.bikeType())
        }
    }

    override fun attach(view: BikeTypeListener) {
        super.attachView(view)
        observeAppState()
    }

    private fun observeAppState() {
        AppStore.store.subscribe(this, ::mapAppState)
    }

    private fun mapAppState(appState: Subscription<AppState>): Subscription<SingleBikeState> {
        // distinct drops a new single-bike state that equals the previous one, so onStateChanged
        // runs only on real changes.
        return appState.select(::selectState)
                .distinct { oldState, newState ->
                    statesEqual(
                            oldState,
                            newState
                    )
                }
    }

    private fun selectState(it: AppState): SingleBikeState {
        return it.singleBikeState()
    }

    private fun statesEqual(oldState: SingleBikeState, newState: SingleBikeState): Boolean {
        return oldState == newState
    }

    private fun unobserveAppState() {
        AppStore.store.unsubscribe(this)
    }

    private fun syncBikeData() {
        // No claim runs without a registered bike that has an IMEI, so completion must come after
        // onBikeRegistered has stored the bike.
        val bike = bike ?: return
        bike.imei ?: return

        val toDisposable = SubscriptionService()
                .claimBike(bike)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { onSyncComplete() }
                .subscribe(
                        { onSyncSuccess(this, bike) },
                        { onSyncError(this, bike, it) })

        disposables.add(toDisposable)
    }

    private fun onSyncComplete() {
        AppStore.store.dispatch(BikesResetAction())
    }

    private fun onSyncSuccess(presenter: BikeRegistrationPresenter, bike: Bike) {
        presenter.view?.showBike(bike)
    }

    private fun onSyncError(
        presenter: BikeRegistrationPresenter,
        bike: Bike,
        e: Throwable
    ) {
        // The doOnComplete reset does not run on error, so the bikes are reset here before the
        // bike is shown anyway.
        AppStore.store.dispatch(BikesResetAction())
        presenter.view?.showBike(bike)
    }

    private fun onBikeRegistered(
        presenter: BikeRegistrationPresenter,
        bike: Bike
    ) {
        Analytics.track(AnalyticsEvent.BIKE_REGISTERED)
        // Resetting before setting leaves the new bike in place after the list is cleared.
        AppStore.store.dispatch(BikesResetAction())
        AppStore.store.dispatch(BikeSetAction(bike))
        presenter.bike = bike
    }

    private fun onRegisterError(
        presenter: BikeRegistrationPresenter,
        e: Throwable
    ) {
        // The cast assumes ErrorMapper returns a CTErrorProtocol; rate limiting gets its own
        // message and every other code the generic one.
        val error = ErrorMapper.map(e) as CTErrorProtocol
        if (error.code() == "error.api.ratelimit.exceeded") {
            presenter.view?.showRateLimit()
        } else {
            presenter.view?.showRegisterError()
        }
    }

    /** The IMEI step's form: the bike registered under its frame number ([name]). */
    fun createBike(imei: String, name: String, bikeType: String?) = registerBike(imei, name, bikeType)

    fun updateBike(bike: Bike) = selectBike(bike)

    fun selectBike(bike: Bike) {
        if (bike == this.bike) {
            return
        }
        AppStore.store.dispatch(BikeUpdatedAction(bike))
    }

    /**
     * The second argument is sent as the activation code, so createBike passes its name there; a
     * null bikeType starts nothing.
     */
    fun registerBike(
        imeiNo: String,
        activationCode: String,
        bikeType: String?
    ) {
        if (bikeType != null) {
            BikeService()
                    .createBike2(bikeType, imeiNo, activationCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete { onRegistrationComplete(this) }
                    .subscribe(
                            { bike -> onBikeRegistered(this, bike) },
                            { onRegisterError(this, it) })
                    ?.let {
                        disposables.add(it)
                    }
        }
    }

    private fun onRegistrationComplete(presenter: BikeRegistrationPresenter) {
        presenter.syncBikeData()
    }
}
