/*
 * Looks up an unregistered bike by frame number and then loads its bike type. lookupByFrameNumber
 * keeps the first search result in a field, and fetchBikeType reads that field, so it does nothing
 * until a lookup has stored a bike. Work runs on the IO scheduler with callbacks on the main
 * thread, and subscriptions go into the base class's disposables.
 */
package app.bike2

import app.account.AccountStore
import app.action.ActionError
import app.action.BikeTypeLoadedAction
import app.logging.Logger
import app.scheduler.IoScheduler
import app.store.AppStore
import base.BaseViewModel
import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.data.UnregisteredBike
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.BikeTypeService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class UnregisteredBikeViewModel : BaseViewModel() {
    private var unregisteredBike: UnregisteredBike? = null
    private var bikeType: BikeType? = null

    fun lookupByFrameNumber(frameNumber: String, callBack: (Boolean, String?, String?) -> Unit) {
        val sub: Disposable? =
            BikeService().searchUnregisteredBikes(frameNumber)
                .subscribeOn(IoScheduler.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    val isLoggedIn =
                        AccountStore.instance?.session?.isLoggedIn == true
                    // On completion, no bike while logged in gives (true, null, null), a bike with
                    // an email gives (true, email, null), and a bike without one gives (false,
                    // null, null). For example, an empty result while logged out leaves the field
                    // null and falls through to (false, null, frameNumber), the same as a failed
                    // search.
                    if (unregisteredBike == null && isLoggedIn) {
                        callBack(true, null, null)
                    } else unregisteredBike?.let {
                        if (it.params?.email != null) {
                            callBack(true, it.params?.email, null)
                        } else {
                            callBack(false, null, null)
                        }
                    } ?: run {
                        callBack(false, null, frameNumber)
                    }
                }
                .subscribe({
                    unregisteredBike = it.firstOrNull()
                }, {
                    callBack(false, null, frameNumber)
                })

        sub?.let { disposables.add(it) }
    }

    fun fetchBikeType(callBack: (UnregisteredBike?, BikeType?) -> Unit) {
        unregisteredBike?.let { unregisteredBike ->
            val sub: Disposable? = BikeTypeService()
                .fetchBikeType2(unregisteredBike.bikeTypeId)
                .subscribeOn(IoScheduler.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bikeType ->
                    bikeTypeLoaded(bikeType)
                    this.bikeType = bikeType
                    // The callback fires only for a non-null type. On error the failure is
                    // dispatched and logged, and the callback is not called.
                    bikeType?.let {
                        callBack(unregisteredBike, it)
                    }
                }, { error ->
                    bikeTypeLoadFailed(error)
                })
            sub?.let { disposables.add(it) }
        }
    }

    private fun bikeTypeLoadFailed(e: Throwable) {
        AppStore.instance.dispatch(ActionError(e))
        Logger.log(e)
    }

    private fun bikeTypeLoaded(bikeType: BikeType?) {
        AppStore.instance.dispatch(BikeTypeLoadedAction(bikeType!!))
    }

}
