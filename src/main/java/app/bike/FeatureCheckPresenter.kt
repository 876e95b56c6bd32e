/*
 * Watches whether Bluetooth and location are enabled for a given context and passes each boolean
 * to the view. Each check observes on the io scheduler and delivers on the main thread. Each check
 * keeps at most one subscription of its kind: a repeated call drops the previous one from
 * AppStore.disposables() before adding the new one. Updates that arrive while no view is attached
 * are dropped.
 */
package app.bike

import app.device.BluetoothStateChecker
import app.device.LocationStateChecker
import app.store.AppState
import app.store.AppStore
import app.view.FeatureCheckView
import android.content.Context
import base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FeatureCheckPresenter : BasePresenter<FeatureCheckView>() {
    private val bike = AppStore.store().state().bikeState().bike()

    /**
     * A reference is kept per kind so that the next check call can find the old subscription and
     * remove it.
     */
    private var bluetoothSubscription: Disposable? = null
    private var locationSubscription: Disposable? = null

    fun checkBluetoothState(context: Context) {
        val observable = BluetoothStateChecker.instance
            .observeState(context)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
        val subscription = observable?.subscribe { bluetoothState ->
            run {
                applyBluetoothState(bluetoothState)
            }
        }
        // The previous subscription is removed from AppStore.disposables() before the new one is added.
        bluetoothSubscription?.let { AppStore.disposables().remove(it) }
        bluetoothSubscription = subscription
        subscription?.let { AppStore.disposables().add(it) }
    }

    fun checkLocationState(context: Context) {
        val observable = LocationStateChecker.instance
            .observeState(context)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
        val subscription = observable?.subscribe { locationState ->
            run {
                applyLocationState(locationState)
            }
        }
        // Same replace-then-add order as the Bluetooth check, applied to the location
        // subscription.
        locationSubscription?.let { AppStore.disposables().remove(it) }
        locationSubscription = subscription
        subscription?.let { AppStore.disposables().add(it) }
    }

    private fun applyBluetoothState(bluetoothEnabled: Boolean) {
        // With a null view the state is simply not shown. It is not stored for later either.
        this.view?.setBluetoothEnabled(bluetoothEnabled)
    }

    private fun applyLocationState(locationEnabled: Boolean) {
        this.view?.setLocationEnabled(locationEnabled)
    }
}
