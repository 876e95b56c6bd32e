package navigation

import androidx.fragment.app.Fragment
import app.cylevel.fragment.BikeConnectFragment
import app.cylevel.fragment.BluetoothSearchResultFragment
import app.cylevel.fragment.BluetoothSearchingFragment
import app.cylevel.fragment.CyleVelFragment
import com.privalio.R
import model.BluetoothSearchResult

/**
 * Moves the registration flow on: the Bluetooth steps take turns in the start screen's container
 * (the parent of the step that asks), and the activation-code step follows them.
 */
object BikeRegisterNavigator {
    private const val STEP = "com.privalio.component.cylevel.fragment."

    private fun show(from: Fragment, next: Fragment, name: String) {
        val manager = from.parentFragment?.childFragmentManager ?: from.parentFragmentManager
        manager.beginTransaction().replace(R.id.container, next, STEP + name).addToBackStack(STEP + name).commitAllowingStateLoss()
    }

    fun showBluetoothSearching(from: Fragment) = show(from, BluetoothSearchingFragment.newInstance(), "BluetoothSearchingFragment")

    fun showSearchResult(from: Fragment, result: BluetoothSearchResult) =
        show(from, BluetoothSearchResultFragment.newInstance(result), "BluetoothSearchResultFragment")

    fun showConnectBike(from: Fragment) = show(from, BikeConnectFragment.newInstance(), "BikeConnectFragment")

    fun showConnectionFailed(from: Fragment) = showSearchResult(from, BluetoothSearchResult.NoBike)

    /** The bike is linked: on to the activation code. */
    fun showBikeConnected(from: Fragment) = show(from, CyleVelFragment.newInstance(false), "CyleVelFragment")

    /** Registration goes on without the Bluetooth link: on to the activation code. */
    fun skipBluetoothSetup(from: Fragment) = showBikeConnected(from)

    fun continueWithoutBluetooth(from: Fragment, fromLoader: Boolean) =
        show(from, CyleVelFragment.newInstance(fromLoader), "CyleVelFragment")
}
