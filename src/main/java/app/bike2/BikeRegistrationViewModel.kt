/*
 * Registers a bike and then claims it, reporting the outcome through one callback. registerBike
 * creates the bike on the IO scheduler and handles results on the main thread. Each emitted bike
 * is tracked, pushed to the app store and kept in the bike field. When creation completes,
 * deleteBike reads that field and calls the subscription service's claim, and the claim's result
 * picks the error passed back with the bike. Both subscriptions are added to the base class's
 * disposables.
 */
package app.bike2

import app.action.BikeSetAction
import app.action.BikesResetAction
import app.activation.ActivationError
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.scheduler.IoScheduler
import app.store.AppStore
import base.BaseViewModel
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.errorhandling.CTErrorProtocol
import com.privalio.ctkit.sdk.errorhandling.ErrorMapper
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.SubscriptionService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class BikeRegistrationViewModel : BaseViewModel() {
    private val bikeType = AppStore.instance.state.run {
        this.bikeRegistration.bikeType
    }
    private var bike: Bike? = null

    fun registerBike(
        imeiNo: String,
        activationCode: String,
        bikeTypeName: String,
        callBack: (ActivationError?, Bike?) -> Unit
    ) {
        val sub: Disposable? = BikeService()
            .createBike2(bikeTypeName, imeiNo, activationCode)
            .subscribeOn(IoScheduler.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // doOnComplete runs after every onNext, so the bike field is already set when
                // deleteBike reads it. A false result still hands the created bike back, paired
                // with StandardError.
                deleteBike {
                    bike?.let { bike ->
                        if (it) {
                            callBack(null, bike)
                        } else {
                            callBack(ActivationError.StandardError, bike)
                        }
                    }

                }
            }
            .subscribe({ bike ->
                Analytics.track(AnalyticsEvent.BIKE_REGISTERED)
                AppStore.instance.dispatch(BikesResetAction())
                AppStore.instance.dispatch(BikeSetAction(bike!!))
                this@BikeRegistrationViewModel.bike = bike
            }, { error ->
                when ((ErrorMapper.map(error!!) as CTErrorProtocol).code) {
                    "error.api.ratelimit.exceeded" -> callBack(
                        ActivationError.TooManyRequests,
                        null
                    )
                    else -> {
                        // Errors whose mapped code is not the rate-limit code are recorded to
                        // Crashlytics. Both error branches pass a null bike.
                        FirebaseCrashlytics.getInstance().recordException(error)
                        callBack(ActivationError.StandardError, null)
                    }
                }
            })

        sub?.let { disposables.add(it) }
    }

    private fun deleteBike(callBack: (Boolean) -> Unit) {
        // The claim runs only when a bike was stored and its imei is non-null; otherwise nothing
        // is subscribed and the callback is not called.
        bike?.let { bike ->
            bike.imei?.let {
                val sub: Disposable = SubscriptionService().claimBike(bike)
                    .subscribeOn(IoScheduler.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        raiseBikeDeletedEvent()
                    }
                    .subscribe({
                        callBack(true)
                    }, { error ->
                        callBack(false)
                    })

                disposables.add(sub)
            }
        }
    }

    private fun raiseBikeDeletedEvent() {
        AppStore.instance.dispatch(BikesResetAction())
    }
}
