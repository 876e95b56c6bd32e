package navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.cylevel.fragment.BikeConnectFragment
import app.cylevel.fragment.BluetoothErrorFragment
import app.cylevel.fragment.BluetoothSearchResultFragment
import app.cylevel.fragment.BluetoothSearchingFragment
import app.cylevel.fragment.CyleVelFragment
import app.cylevel.fragment.CyleVelStartFragment
import com.privalio.R
import errors.RegisterError
import model.BluetoothSearchResult

/**
 * Moves the registration flow on: the Bluetooth steps take turns in the start screen's container
 * (the parent of the step that asks), and the activation-code step follows them.
 */
object BikeRegisterNavigator {
    private const val STEP = "com.privalio.component.cylevel.fragment."

    private fun show(from: Fragment, next: Fragment, name: String) {
        val manager = stepsOf(from) ?: from.parentFragment?.childFragmentManager ?: from.parentFragmentManager
        // A step shown over the flow (the switch-on screen, in the activity) goes when the flow moves on.
        if (from.parentFragmentManager !== manager && from.isAdded) from.parentFragmentManager.popBackStack()
        manager.beginTransaction().replace(R.id.container, next, STEP + name).addToBackStack(STEP + name).commitAllowingStateLoss()
    }

    /** The manager of the start screen (CyleVelStartFragment) whose container the steps take turns in. */
    private fun stepsOf(from: Fragment): FragmentManager? {
        fun find(manager: FragmentManager): CyleVelStartFragment? =
            manager.fragments.firstNotNullOfOrNull { it as? CyleVelStartFragment ?: find(it.childFragmentManager) }
        return (generateSequence(from) { it.parentFragment }.firstOrNull { it is CyleVelStartFragment }
            ?: from.activity?.supportFragmentManager?.let(::find))?.childFragmentManager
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

    /** The connected bike's step (after the older search screen). */
    fun openNext(from: Fragment) = showBikeConnected(from)

    /** A step failed: the Bluetooth error screen, from which the search can start again. */
    fun showError(from: Fragment, error: RegisterError, fromLoader: Boolean) =
        show(from, BluetoothErrorFragment.newInstance(), "BluetoothErrorFragment")

    /** One step back. */
    fun back(from: Fragment) {
        (stepsOf(from) ?: from.parentFragmentManager).popBackStack()
    }
}

/** How far a step has got: [percent] as shown, [value] for the progress bar. */
data class Progress(val percent: Int, val value: Int)
