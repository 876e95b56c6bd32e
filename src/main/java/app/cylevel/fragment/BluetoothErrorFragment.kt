/*
 * Shows a Bluetooth error screen whose message and back behaviour depend on
 * CyleVelStartFragment.isFromDashboard(). Its header and status views report to this fragment.
 * From here it can request Bluetooth access, return to the search step by back-stack name, or
 * leave the flow.
 */
package app.cylevel.fragment

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import base.BaseFragment
import bindings.BluetoothErrorBinding
import bluetooth.BluetoothCheck
import app.ui.BikeCallback
import app.subscription.AppHelper
import listeners.BluetoothErrorListener
import navigation.BikeRegisterNavigator

class BluetoothErrorFragment : BaseFragment<Any>(), BikeCallback, BluetoothErrorListener {

    private var binding: BluetoothErrorBinding? = null

    companion object {
        fun newInstance() = BluetoothErrorFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BluetoothErrorBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun requestBluetoothEnable() {
        // BluetoothCheck reports a nullable result, and only true counts as granted. False and
        // null both lead to the Android version check, which is skipped if the fragment has no
        // activity.
        BluetoothCheck(object : BluetoothCheck.Callback {
            override fun onResult(granted: Boolean?) {
                if (granted == true) {
                    AppHelper.openSupportWebView(requireActivity(), 2131362134)
                    return
                }
                activity?.let { AppHelper.checkMinAndroidVersion(it) }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            it.header.listener = this
            it.status.handler = this
            var status = getString(R.string.bluetooth_search_message_3)
            if (CyleVelStartFragment.isFromDashboard()) {
                status = getString(R.string.add_value_pack_try_again_message)
            }
            it.status.title.visibility = View.GONE
            it.status.setMessage(status)
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.track("dalteMex.bluetoothError")
    }

    /**
     * goBack does nothing here; onBackPressed is where this screen is left.
     */
    override fun goBack() {
    }

    override fun openBluetoothSearch() {
        // Flag 0 pops the entries above the one with this name and leaves that entry on top.
        parentFragment?.parentFragmentManager?.popBackStack("com.privalio.component.cylevel.fragment.BluetoothSearchingFragment", 0)
    }

    override fun onBackPressed() {
        if (CyleVelStartFragment.isFromDashboard()) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry in the parent fragment's
            // manager, which leaves the flow entirely.
            parentFragment?.parentFragmentManager?.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        } else {
            BikeRegisterNavigator.back(this)
        }
    }

}
