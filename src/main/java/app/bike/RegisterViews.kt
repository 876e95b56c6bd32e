package app.bike

import app.bluetooth.BluetoothData
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.errorhandling.CTErrorProtocol

typealias BikeTypeListener = listener.BikeTypeListener

/** A screen told of the bike's Bluetooth data and of the bike connecting (BluetoothPresenter). */
interface BluetoothView {
    fun onBluetoothData(data: BluetoothData) {}
    fun onBikeConnected(it: Bike)
}

/** The registration of a bike by its frame number (BikeActivationPresenter): the outcome. */
interface BikeStatusRepository {
    fun showBluetoothActivation(bike: Bike, bikeType: BikeType?)
    fun showActivation(bike: Bike, bikeType: BikeType?)
    fun showRateLimit()
    fun showRegisterError(error: CTErrorProtocol)
}

/** The Bluetooth link of the registration, as BluetoothPresenter reads it from the state. */
object BluetoothLink {
    val isConnected: Boolean get() = app.ble.BleOnboardingService.isConnected()
}

internal fun app.store.AppState.bluetooth() = BluetoothLink

/** The selected bike is linked once it carries the name it has on Bluetooth. */
internal val app.state.BikesState.isConnected: Boolean get() = bike?.bluetoothName != null

internal fun app.state.BikesState.isDisconnected() = !isConnected
