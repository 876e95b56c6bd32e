/*
 * Shows the bike's lock state and changes the digital lock. The bike is read from the store once,
 * at construction, and refresh and setDigitalLock both use that copy. setDigitalLock sends the
 * lock over Bluetooth when connected, calls BikeStateService when a bike is loaded, and then shows
 * the returned state.
 */
package app.bike.presenter

import app.action.BikeIdSelectedAction
import app.bike.view.LockView
import app.ble.BleStatus
import app.client.CtBle
import app.bike5.BleAuthenticator
import app.event.Analytics
import app.store.AppStore
import io.reactivex.android.schedulers.AndroidSchedulers
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.service.BikeStateService
import app.util.IoScheduler

class LockPresenter : BasePresenter2<LockView>() {
    private var bike: Bike? = null

    init{
        bike = AppStore.instance().state().bikeState().bike()
    }


    override fun refresh() {
        bike?.let {
            view?.showBike(it)
            // A missing bike state model is shown as unlocked.
            view?.setDigitalLock(AppStore.instance().state().bikeStateModel().value()?.isDigitalLockLocked ?: false)
        }
        // Authentication runs on every refresh while the module is connected and the bike has a
        // Bluetooth password.
        if (CtBle.getInstance()?.module?.isConnected == true) {
            bike?.bluetoothPassword?.let {
                BleAuthenticator.authenticate(it)
            }
        }
    }
    fun requestSync() {
        if (CtBle.getInstance()?.module?.isConnected == true) {

        }
    }

    fun setDigitalLock(isLocked: Boolean) {
        if (Analytics.connectionStatus() == BleStatus.Connected) {
            Analytics.setDigitalLock(isLocked)
        }
        bike?.let { bike ->
            BikeStateService().setEcuLocked(bike.id, isLocked)
                    .subscribeOn(IoScheduler.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // The same bike id is selected again, and the view then shows
                                // ecu_locked from the response. getValue throws if that key is
                                // missing, and the cast throws if the value is not a Boolean.
                                AppStore.instance().dispatch(BikeIdSelectedAction(bike.id))
                                view?.setDigitalLock(it.getValue("ecu_locked") as Boolean)
                            },
                            { e ->
                                view?.onError(e)
                            }
                    )?.let {
                        AppStore.disposables().add(it)
                    }
        }
    }

}
