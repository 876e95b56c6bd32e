/*
 * Shows an error screen whose message is the string passed to newInstance under the "wrongInput"
 * key; CyleVelFragment opens it with a frame number from its search warning. The binding is made
 * in onCreateView and filled in onViewCreated, which relies on it. Its handlers either open a
 * support web view or pop the parent fragment's entry off the back stack.
 */
package app.cylevel.fragment

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import base.BaseFragment
import bindings.ActivationCodeErrorBinding
import app.ui.BikeCallback
import features.FeatureFlags
import app.subscription.AppHelper
import listeners.ActivationCodeErrorListener

class ActivationCodeErrorFragment : BaseFragment<Any>(), ActivationCodeErrorListener, BikeCallback {

    private var binding: ActivationCodeErrorBinding? = null

    companion object {
        /**
         * The text goes into the arguments Bundle, which survives fragment recreation, and
         * onViewCreated reads it back under the same key.
         */
        fun newInstance(wrongInput: String): ActivationCodeErrorFragment {
            val fragment = ActivationCodeErrorFragment()
            val args = Bundle()
            args.putString("wrongInput", wrongInput)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ActivationCodeErrorBinding.inflate(inflater, container, false)
        binding?.handler = this
        binding?.bikeTypeName = FeatureFlags.bikeTypeName()
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            message.text = arguments?.getString("wrongInput")
            status.setMessage(getString(R.string.activation_code_scan_status))
            // Only the first two characters of this resource string are shown; substring throws if
            // the string is shorter than two characters.
            val tempPartialImei = getString(R.string.imei_number_regex)
            partialImei = tempPartialImei.substring(0, 2)

            progress.handler = this@ActivationCodeErrorFragment
            progress.button.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.light_blue_button_color
                )
            )
            progress.visible = true
            loader.progressBar.progress = 100
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.track("dalteMex.activationCodeError")
    }

    override fun onScanAgain() {
        AppHelper.openSupportWebView(requireActivity(), R.id.register_frame)
    }

    override fun goBack() {
        prepareBackNavigation()
        // This pops the top entry of the manager that holds the parent fragment, not this
        // fragment's own manager; with no parent fragment nothing is popped.
        parentFragment?.parentFragmentManager?.popBackStack()
    }

    override fun onCancel() {
        goBack()
    }

    /**
     * Back presses are ignored here; leaving goes through goBack or onCancel.
     */
    override fun onBackPressed() {
    }
}
