/*
 * Registers a bike from an IMEI and activation code, then claims it and sends the view to the
 * activation screen that fits the bike type's features. registerBike runs createBike2 on the io
 * scheduler and handles the result on the main thread. A successful result stores the bike,
 * dispatches BikeSetAction and posts a claim 500 ms later on the main looper. When the claim
 * succeeds, the store's bikes are reset and the view shows either Bluetooth or plain activation.
 * The request subscriptions share the disposables field, and the bike field holds the last
 * registered bike.
 */
package app.bike

import app.action.BikeSetAction
import app.action.BikesResetAction
import app.action.BikeUpdatedAction
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.store.AppStore
import app.logging.Logger
import android.os.Handler
import android.os.Looper
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.errorhandling.CTErrorProtocol
import com.privalio.ctkit.sdk.errorhandling.ErrorMapper
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.SubscriptionService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import base.BasePresenter

class BikeActivationPresenter : BasePresenter<BikeStatusRepository>() {

    private var bike: Bike? = null
    private var disposables = CompositeDisposable()
    /**
     * Read once from the store when the presenter is built, so dispatchBikeFeatures never sees
     * later changes to the single-bike state.
     */
    private var bikeType: BikeType? = AppStore.store.state().singleBikeState().bikeType()

    override fun updateView() {
    }

    override fun attach(view: BikeStatusRepository) {
        this.view = view
    }

    fun selectBike(patchedBike: Bike) {
        // Compares with the last registered bike; until a registration succeeds the field is null,
        // so every patched bike is dispatched.
        if (patchedBike == bike) {
            return
        }
        AppStore.store.dispatch(BikeUpdatedAction(patchedBike))
    }

    fun registerBike(
        bikeType: String?,
        imeiNo: String?,
        activationCode: String?
    ) {
        // With a null IMEI or activation code nothing starts, and a null bikeType leaves dd null,
        // so no view callback fires in those cases.
        if (imeiNo != null && activationCode != null) {
            val dd = bikeType?.let {
                BikeService().createBike2(
                        it,
                        imeiNo,
                        activationCode
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { bike -> onBikeRegistered(bike) },
                            { error -> onRegisterError(this, error) })
            }
            dd?.let {
                disposables.add(it)
            }
        }
    }

    private fun onBikeRegistered(bike: Bike) {
        Analytics.track(AnalyticsEvent.BIKE_REGISTERED)
        this.bike = bike
        // The bike must be stored first, because syncBike reads presenter.bike and returns early
        // when it is null.
        scheduleSync()
        AppStore.store.dispatch(BikeSetAction(bike))
    }

    private fun onRegisterError(presenter: BikeActivationPresenter, e: Throwable) {
        Logger.e(e)
        // The cast assumes ErrorMapper returns a CTErrorProtocol; the rate-limit code gets its own
        // message, and any other code shows the generic error with the mapped error.
        val error = ErrorMapper.map(e) as CTErrorProtocol
        if (error.code() == "error.api.ratelimit.exceeded") {
            presenter.view?.showRateLimit()
        } else {
            presenter.view?.showRegisterError(error)
        }
    }

    private fun scheduleSync() {
        // The delayed post goes to a Handler rather than to disposables, so clearing the
        // disposables does not cancel it.
        Handler(Looper.getMainLooper())
                .postDelayed({ syncBike(this) }, 500)
    }

    private fun syncBike(presenter: BikeActivationPresenter) {
        // Without a stored bike, or with a bike that has no IMEI, no claim is made.
        val bike = presenter.bike ?: return
        bike.imei ?: return

        SubscriptionService()
                .claimBike(bike)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { onSyncComplete() }
                ?.subscribe(
                        { dispatchSync(presenter, bike) },
                        { logError(it) })
                ?.let { presenter.disposables.add(it) }
    }

    private fun onSyncComplete() {
        AppStore.store.dispatch(BikesResetAction())
    }

    private fun dispatchSync(presenter: BikeActivationPresenter, bike: Bike) {
        bike.let {
            presenter.dispatchBikeFeatures(it)
        }
    }

    private fun logError(e: Throwable) {
        Logger.e(e)
    }

    private fun dispatchBikeFeatures(bike: Bike) {
        // A missing type, missing features or a null flag all count as no Bluetooth.
        val bluetooth: Boolean = bikeType?.features?.bluetooth ?: false
        if (bluetooth) {
            view?.showBluetoothActivation(bike, bikeType)
        } else {
            view?.showActivation(bike, bikeType)
        }
    }
}
