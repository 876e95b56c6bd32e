/*
 * Runs Bluetooth onboarding through BleOnboardingService.Default. The service's data stream is
 * subscribed at construction and kept in AppStore.disposables, so it outlives detach. startSearch
 * connects when a search yields exactly one device. On the first connected device,
 * onBluetoothConnected writes the BLE name into the store's bike and sets sendPending. The store
 * subscription made in attach then waits for both the Bluetooth link and the bike state to report
 * connected before calling onBikeConnected.
 */
package app.bike

import app.action.BikeUpdatedAction
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.ble.BleOnboardingService
import app.bluetooth.BluetoothData
import app.logging.Logger
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import app.store.AppState
import app.store.AppStore
import base.BasePresenter2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BluetoothPresenter : BasePresenter2<BluetoothView>(), StoreSubscriber<AppState> {

    /**
     * Holds the onboarding service, not store state.
     */
    private var state: BleOnboardingService = BleOnboardingService.Default

    private var sendPending = false

    private val searchDisposables = CompositeDisposable()

    init {
        subscribeToBluetooth()
    }

    private fun subscribeToBluetooth() {
        val disposable = state
                .bluetoothData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { deliverData(this, it) },
                        { logError(it) })

        AppStore.disposables.add(disposable)
    }

    private fun deliverData(presenter: BluetoothPresenter, data: BluetoothData) {
        presenter.view?.onBluetoothData(data)
    }

    private fun logError(e: Throwable) {
        Logger.log("Couldn't fetch BluetoothData: $e ")
    }

    // region StoreSubscriber
    private fun observeAppState() {
        AppStore.store.subscribe(this, ::mapAppState)
    }

    private fun mapAppState(it: Subscription<AppState>): Subscription<AppState> {
        return it
                .select(::selectState)
                .distinct(::statesEqual)
    }

    private fun selectState(it: AppState): AppState {
        return it
    }

    private fun statesEqual(oldState: AppState, newState: AppState): Boolean {
        // A true result suppresses the new state: a disconnected bike state is always dropped, and
        // an unchanged bike state passes only while sendPending is set.
        return newState.bikeState.isDisconnected()
                || newState.bikeState.isDisconnected()
                || (oldState.bikeState == newState.bikeState && !sendPending)
    }

    override fun onStateChanged(state: AppState) {
        if (state.bluetooth().isConnected && state.bikeState.isConnected && sendPending) {
            // Cleared before notifying, so each pending send yields one onBikeConnected.
            sendPending = false
            state.bikeState.bike?.let { view?.onBikeConnected(it) }
        }
    }
    // endregion

    override fun attach(view: BluetoothView) {
        super.attachView(view)
        observeAppState()
    }

    override fun onDetach() {
        AppStore.store.unsubscribe(this)
    }

    /** Searches for the bike and links the one bike seen; its link then counts as connected. */
    fun startSearch() {
        // clear cancels earlier search subscriptions but keeps the composite usable, so repeated
        // searches do not stack.
        searchDisposables.clear()
        // singleOrNull connects only when exactly one device is listed; zero or several devices
        // leave the search running without a connection.
        searchDisposables.add(state.searchResults().subscribe({ devices -> devices.singleOrNull()?.let { state.connect(it) } }, { logError(it) }))
        // take(1) reacts only to the first connected-devices emission of each search.
        searchDisposables.add(state.connectedDevices().take(1).subscribe({ onBluetoothConnected() }, { logError(it) }))
        state.startScan()
    }

    fun onBluetoothConnected() {
        // Set before the dispatch so the resulting state passes distinct even if the bike state is
        // unchanged.
        sendPending = true
        val bike = AppStore.store.state().bikeState.bike
        val bleName: String? = state.bluetoothDevice()?.name
        bike?.apply {
            bluetoothName = bleName
            AppStore.store.dispatch(BikeUpdatedAction(this))
            bluetoothName?.let { Analytics.track(AnalyticsEvent.BLE_PATCH_NAME, mapOf("ble_bike_name" to it)) }
        }
    }
}
