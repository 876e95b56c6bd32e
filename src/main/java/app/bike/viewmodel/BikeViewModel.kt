/*
 * Exposes a bike's Bluetooth connection status, a level value, an alert flag and ride-in-progress
 * state as LiveData, fed by RxJava streams from RideTracker, Analytics and BikeService. The screen
 * calls the observe and refresh methods, and each subscription goes into the shared disposables.
 * Connection handling runs in a loop: refreshConnection subscribes to status changes, and a
 * Disconnected status resets Analytics and calls refreshConnection again. That second call
 * replaces the earlier status subscription.
 */
package app.bike.viewmodel

import app.ble.BleStatus
import app.core.AppStore
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.action.BikesResetAction
import app.bike5.BleAuthenticator
import app.bluetooth.BluetoothStateChecker
import app.event.Analytics
import app.elnovia.RideTracker
import base.BaseViewModel
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.service.BikeService

class BikeViewModel(private val service: RideTracker? = null) : BaseViewModel() {

    /**
     * Snapshot of the store's bike taken at construction; only updateBike replaces it.
     */
    var bike: Bike? = AppStore.instance.state.bikeState.bike
        private set
    /**
     * Read once at construction; a null features object or a null bluetooth flag still lets
     * connection observing run.
     */
    val features: BikeFeatures? = AppStore.instance.state.featuresState.features

    private val _connectionState = MutableLiveData<BleStatus>()
    val connectionState: LiveData<BleStatus> = _connectionState

    private val _batteryLevel = MutableLiveData<Double>()
    val batteryLevel: LiveData<Double> = _batteryLevel

    private val bluetoothEnabled = MutableLiveData<Boolean>()
    private val disconnected = MutableLiveData<Boolean>()
    private var connectionDisposable: io.reactivex.disposables.Disposable? = null

    private val _rideInProgress = MutableLiveData<Boolean>()
    val rideInProgress: LiveData<Boolean> = _rideInProgress

    private val _alert = MutableLiveData<Boolean>()
    val alert: LiveData<Boolean> = _alert

    /**
     * Disabled Bluetooth sets disconnected to true, with values delivered on the main thread.
     */
    fun checkBluetoothEnabled(context: Context) {
        val disposable = BluetoothStateChecker.observe(context)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { bluetoothEnabled ->
                updateDisconnected(bluetoothEnabled)
            }
        disposables.add(disposable)
    }

    /**
     * Each distanceSubject value is republished unchanged as batteryLevel; with no service nothing
     * is subscribed.
     */
    fun observeBatteryLevel() {
        service?.distanceSubject
            ?.subscribe({ distance ->
                updateBatteryLevel(distance)
            }) { throwable ->
                logBatteryError(throwable)
            }?.also { disposables.add(it) }
    }

    fun observeAlert() {
        service?.activeSubject
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe({ isActive ->
                updateAlert(isActive)
            }) { throwable ->
                logAlertError(throwable)
            }?.also { disposables.add(it) }
    }

    /**
     * Subscribes to status changes before any connect call. It stops if Analytics is not ready,
     * and when already connected it applies Connected directly instead of connecting again.
     */
    fun refreshConnection() {
        observeConnectionState()

        if (Analytics.isReady().not()) return

        if (Analytics.bleStatus() == BleStatus.Connected) {
            applyConnectionState(BleStatus.Connected)
            return
        }

        Analytics.connectBike(bike)
        Analytics.startBle()
    }

    private fun observeConnectionState() {
        if (features?.bluetooth == false) return

        // Drops the previous status subscription, so each refresh keeps only the latest one,
        // including the refresh that follows every Disconnected status.
        connectionDisposable?.let { disposables.remove(it) }
        val disposable =
            Analytics.bleStatusChanges()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ state ->
                    handleConnectionState(state)
                }, { throwable ->
                    ignoreConnectionError(throwable)
                })

        connectionDisposable = disposable
        disposables.add(disposable)
    }

    private fun ignoreConnectionError(throwable: Throwable) {
        timber.log.Timber.d(throwable)
    }

    /**
     * Any status other than Connected sets disconnected to true.
     */
    private fun handleConnectionState(state: BleStatus) {
        disconnected.setValue(state != BleStatus.Connected)
        applyConnectionState(state)
    }

    private fun applyConnectionState(state: BleStatus) {
        _connectionState.setValue(state)

        // Authenticates with the bike's Bluetooth password when one is stored.
        if (state == BleStatus.Connected) {
            bike?.bluetoothPassword?.let {
                BleAuthenticator.authenticate(it)
            }
        }

        // Pushes 2 into errorMaskSubject, resets Analytics and reruns the connect sequence.
        if (state == BleStatus.Disconnected) {
            service?.errorMaskSubject?.onNext(2)
            Analytics.reset()
            refreshConnection()
        }
    }

    /**
     * Takes the same reset-and-refresh path as a Disconnected status.
     */
    fun reconnect() {
        Analytics.reset()
        refreshConnection()
    }

    /**
     * Nothing happens when no bike is held.
     */
    fun refreshBike() {
        bike?.let {
            val disposable = BikeService().fetchBike(it.id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ updatedBike ->
                    updateBike(updatedBike)
                }, { throwable ->
                    logBikeError(throwable)
                })
            disposables.add(disposable)
        }
    }

    private fun updateBatteryLevel(distance: Double) {
        _batteryLevel.setValue(distance)
    }

    private fun logBatteryError(throwable: Throwable) {
        timber.log.Timber.d(throwable)
    }

    /**
     * False is ignored, so once alert is true it stays true.
     */
    private fun updateAlert(isActive: Boolean) {
        if (isActive) {
            _alert.setValue(isActive)
        }
    }

    private fun logAlertError(throwable: Throwable) {
        timber.log.Timber.d(throwable)
    }

    private fun updateBike(updatedBike: com.privalio.ctkit.sdk.data.Bike) {
        // Only a changed rideInProgress replaces the bike. For example, if the held flag is false
        // and the fetched one is true, the bike is replaced, BikesResetAction is dispatched and
        // true is published. When the flag is the same, the fetched object's other fields are not
        // taken.
        if (updatedBike.rideInProgress != bike?.rideInProgress) {
            bike = updatedBike
        }
        if (bike?.rideInProgress == true) {
            AppStore.instance.dispatch(BikesResetAction())
            _rideInProgress.setValue(true)
        } else {
            _rideInProgress.setValue(false)
        }
    }

    private fun logBikeError(throwable: Throwable) {
        timber.log.Timber.d(throwable)
    }

    private fun updateDisconnected(bluetoothEnabled: Boolean) {
        disconnected.setValue(!bluetoothEnabled)
    }

}
