/*
 * Runs the Bluetooth search step. onViewCreated wires the views and attaches a new
 * BluetoothPresenter, checkBluetoothPermission starts its search once access is granted, and
 * onDestroyView detaches it. Progress, a connected bike and a wrong bike arrive through listener
 * overrides, which update the percent text or move the flow on through BikeRegisterNavigator or
 * the fragment managers.
 */
package app.cylevel.fragment

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import base.BackPressHandler
import base.BaseFragment
import bindings.BluetoothSearchBinding
import ble.BleOnboardingService
import bluetooth.BluetoothCheck
import app.ui.BikeCallback
import com.privalio.ctkit.sdk.data.Bike
import errors.RegisterError
import app.subscription.AppHelper
import listeners.BluetoothSearchListener
import navigation.BikeRegisterNavigator
import navigation.Progress
import app.bike.BluetoothPresenter

/**
 * Search step of bike registration; screen text and back handling change when
 * CyleVelStartFragment.isFromDashboard() is true.
 */
class BluetoothSearchFragment : BaseFragment<Any>(), BluetoothSearchListener, BackPressHandler,
    BikeCallback {

    private var binding: BluetoothSearchBinding? = null
    /**
     * Set in onViewCreated. After onDestroyView it still points to the detached presenter until
     * the next onViewCreated replaces it.
     */
    var presenter: BluetoothPresenter? = null
        private set

    companion object {
        fun newInstance() = BluetoothSearchFragment().apply {
            arguments = Bundle()
        }
    }

    private fun attachListeners() {
        binding?.let {
            it.header.listener = this
            it.setHandler(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BluetoothSearchBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun checkBluetoothPermission() {
        BluetoothCheck(object : BluetoothCheck.Callback {
            // Only granted == true starts the search; false or null goes to the Android version
            // check when an activity is attached.
            override fun onResult(granted: Boolean?) {
                if (granted == true) {
                    presenter?.startSearch()
                } else {
                    activity?.let { AppHelper.checkMinAndroidVersion(it) }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachListeners()
        // A new presenter is created on each view creation and given this fragment.
        presenter = BluetoothPresenter().also { it.attach(this) }
        binding?.let {
            var status = getString(R.string.bluetooth_search_message_3)
            if (CyleVelStartFragment.isFromDashboard()) {
                status = getString(R.string.add_value_pack_try_again_message)
            }
            it.status.handler = this
            it.status.title.visibility = View.GONE
            it.status.setMessage(status)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detach()
    }

    override fun onResume() {
        super.onResume()
        Analytics.track("dalteMex.searchBluetoothBike")
    }

    override fun onBackPressed() {
        if (CyleVelStartFragment.isFromDashboard()) {
            // This pops the activity's manager, not the parent fragment's, so the activity's whole
            // back stack is cleared.
            activity?.supportFragmentManager?.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        } else {
            BikeRegisterNavigator.back(this)
        }
    }

    override fun onProgress(progress: Progress?) {
        binding?.let {
            // A null progress gives the text "null%" and a null value, while percent 40 gives
            // "40%".
            it.percent = "${progress?.percent}%"
            it.progressValue = progress?.value
        }
    }

    override fun goBack() {
    }

    override fun openBluetoothConnect(): Boolean {
        activity?.supportFragmentManager?.popBackStack(
            "com.privalio.component.cylevel.fragment.BluetoothConnectFragment",
            0
        )
        // Always reports true, even when no activity is attached or no entry has this name.
        return true
    }

    override fun onBikeConnected(it: Bike) {
        // From the dashboard the activity is restarted with its own intent, and openNext does not
        // run after that.
        if (CyleVelStartFragment.isFromDashboard()) {
            activity?.apply {
                finish()
                startActivity(intent)
            }
            return
        }
        BikeRegisterNavigator.openNext(this)
    }

    override fun onWrongBike() {
        // The scan is stopped first so it does not keep running behind the error screen.
        BleOnboardingService.stopScan()
        BikeRegisterNavigator.showError(this, RegisterError.WrongBike, false)
    }

}
