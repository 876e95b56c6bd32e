/*
 * Relays rides from the RideTracker's rideSubject into a LiveData. The subscription starts at
 * construction, delivers on the main thread and is disposed in onCleared.
 */
package app.bike.viewmodel

import app.core.AppStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.elnovia.RideTracker
import com.privalio.ctkit.sdk.data.Ride

class RideViewModel(private val service: RideTracker? = null) : ViewModel() {

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    private val _ride = MutableLiveData<Ride>()
    val ride: LiveData<Ride> get() = _ride

    init {
        observeRide()
    }

    /**
     * With a null service nothing is subscribed and ride stays empty.
     */
    private fun observeRide() {
        val disposable = service?.rideSubject
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe({ ride ->
                updateRide(ride)
            }, { throwable ->
                logRideError(throwable)
            })

        disposable?.also { disposables.add(it) }
    }

    private fun updateRide(ride: Ride) {
        _ride.value = ride
    }

    private fun logRideError(throwable: Throwable) {
        timber.log.Timber.d(throwable)
    }

    override fun onCleared() {
        // Clearing before super ends the ride subscription, so no update reaches a cleared view
        // model.
        disposables.clear()
        super.onCleared()
    }

}
