package listeners

import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.data.UnregisteredBike
import navigation.Progress

/** The actions of the activation-code screen (layout bike_register). */
interface BikeRegisterListener {
    fun showScanner()
    fun openScanner()
    fun openFrameInput()
    fun toggleTorch()
}

/**
 * The activation-code screen as the frame search drives it (BikeFrameSearchPresenter names it
 * app.view.BikeRegistrationView): no bike with the code, the bike registered to another account
 * (its e-mail), or the unregistered bike with its type.
 */
interface BikeRegistrationView {
    fun showFrameSearchWarning(frameNumber: String)
    fun showBikeInUse(longitude: String?, frameNumber: String)
    fun onUnregisteredBike(unregisteredBike: UnregisteredBike, bikeType: BikeType)

    /** Without an e-mail no bike has the code; with one, the bike belongs to that account. */
    fun showEmailPrompt(email: String?, frameNumber: String) =
        if (email == null) showFrameSearchWarning(frameNumber) else showBikeInUse(email, frameNumber)

    /** The search gave nothing to register with: the code is shown as not found. */
    fun showRegistrationFlow(frameNumber: String) = showFrameSearchWarning(frameNumber)

    fun showBikeTypeSelected(unregisteredBike: UnregisteredBike, bikeType: BikeType) = onUnregisteredBike(unregisteredBike, bikeType)
}

/** The actions of the activation-code error screen. */
interface ActivationCodeErrorListener {
    fun onScanAgain()
}

/** The actions of the older Bluetooth error screen. */
interface BluetoothErrorListener {
    fun requestBluetoothEnable()
    fun openBluetoothSearch()
}

/** The older Bluetooth search screen, as its layout and BluetoothPresenter call it. */
interface BluetoothSearchListener : app.bike.BluetoothView {
    fun checkBluetoothPermission()
    fun onProgress(progress: Progress?)
    fun openBluetoothConnect(): Boolean
    fun onWrongBike()
}
