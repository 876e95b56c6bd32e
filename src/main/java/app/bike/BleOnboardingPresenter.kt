/*
 * Runs Bluetooth LE onboarding. startOnboarding binds the BleOnboardingService object, subscribes
 * to search results and then starts the scan. Each result list is handled by size: none shows no
 * devices, exactly one subscribes to connected devices and then connects to it, and more shows a
 * multiple-device screen. A connection shows the connected state, and search or connection errors
 * are only logged. Each subscription goes to AppStore.disposables().
 */
package app.bike

import app.ble.BleOnboardingService
import app.logging.Logger
import app.view.BleOnboardingView
import app.store.AppStore
import android.bluetooth.BluetoothDevice
import base.BasePresenter

class BleOnboardingPresenter : BasePresenter<BleOnboardingView>() {
    private val bike = AppStore.store().state().bikeState().bike()
    /**
     * Set only in startOnboarding, so calling stopScan or stopSearch first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bleOnboardingService: BleOnboardingService

    private fun observeDeviceConnection() {
        val observable = bleOnboardingService.connectedDevices()
        val subscription = observable?.subscribe({
            device -> run {
                onDeviceConnected(device)
            }
        }, { error ->
            run {
                onConnectError(error)
            }
        })
        subscription?.let { AppStore.disposables().add(it) }
    }

    private fun onDeviceConnected(bluetoothDevice: BluetoothDevice) {
        Logger.instance.info("🥶 Device Connected")
        view?.showConnected()
    }

    private fun onConnectError(error: Throwable) {
        Logger.instance.info("Error while trying to connect: $error ")
    }

    private fun searchForDevices() {
        val observable = bleOnboardingService.searchResults()
        val subscription = observable?.subscribe({
            searchResults -> run {
                onSearchResults(searchResults)
            }
        }, { error ->
            run {
                onSearchError(error)
            }
        }
        )
        subscription?.let { AppStore.disposables().add(it) }
    }

    private fun onSearchResults(devices: ArrayList<BluetoothDevice>) {
        Logger.instance.info("🥶 Huzzah")
        // Each search emission is handled on its own, so a list with one device triggers a new
        // connection subscription every time it arrives.
        when (devices.size) {
            0 -> view?.showNoDevices()
            1 -> {
                // The connection stream is subscribed before connect is called, so the
                // subscription exists when the connection attempt begins.
                observeDeviceConnection()
                bleOnboardingService.connect(devices.first())
            }
            else -> view?.showMultipleDevices()
        }
    }

    private fun onSearchError(error: Throwable) {
        Logger.instance.info("error while finding search result:$error")
    }

    fun stopScan() {
        bleOnboardingService.stopScan()
    }

    /**
     * startSearch and stopSearch are aliases of startOnboarding and stopScan.
     */
    fun startSearch() = startOnboarding()

    fun stopSearch() = stopScan()

    fun startOnboarding() {
        bleOnboardingService = BleOnboardingService
        // Subscribing before startScan means the results stream is already observed when scanning
        // begins.
        searchForDevices()
        bleOnboardingService.startScan()
    }
}
