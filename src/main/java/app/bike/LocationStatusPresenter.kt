/*
 * Asks LocationStatusChecker whether location is enabled, off the main thread, and passes the
 * answer to the view on the main thread. The subscription is kept in AppStore.disposables rather
 * than per presenter.
 */
package app.bike

import app.store.AppStore
import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import base.BasePresenter2
import app.location.status.LocationStatusChecker

class LocationStatusPresenter : BasePresenter2<LocationStatusView>() {
    private val bike = AppStore.store.state().bikeState.bike

    fun checkLocationEnabled(context: Context) {
        // A null from isEnabled skips the whole chain, and the view gets no answer.
        LocationStatusChecker.isEnabled(context)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { status -> onLocationStatus(this, status) })
            ?.let { AppStore.disposables.add(it) }
    }

    private fun onLocationStatus(presenter: LocationStatusPresenter, status: Boolean) {
        presenter.view?.showLocationEnabled(status)
    }
}
