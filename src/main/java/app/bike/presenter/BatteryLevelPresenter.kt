/*
 * Streams battery readings from Analytics to the view. observeValue subscribes on the io scheduler
 * and delivers on the main thread, and updateValue passes a reading on only when it differs from
 * the last one.
 */
package app.bike.presenter

import app.bike.listener.MapLoadedListener
import app.event.Analytics
import io.reactivex.android.schedulers.AndroidSchedulers
import app.util.IoScheduler
import app.store.AppStore
import base.BasePresenter2
import app.util.Logger

class BatteryLevelPresenter : BasePresenter2<MapLoadedListener>() {

    private var value: Int? = null

    private fun updateValue(integer: Int) {
        // value starts as null, so the first reading is always shown, and a repeat such as 80 then
        // 80 reaches the view once.
        if (value != integer)
        {
            value = integer
            view?.showBatteryLevel(integer)
        }
    }

    override fun refresh() {
    }

    fun observeValue() {
        // The disposable goes into the shared AppStore bag, and disposing it calls
        // stopBatteryLevel. Errors are only logged, and an error ends the stream.
        Analytics.batteryLevel().doOnDispose { Analytics.stopBatteryLevel() }.subscribeOn(IoScheduler.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ integer ->
            updateValue(integer)
        }, { throwable ->
            Logger.logError(throwable)
        })?.let {disposable ->
            AppStore.disposables().add(disposable)
        }

    }

}
