/*
 * Shows the IMEI that failed validation, split into three chunks, next to random example digits
 * and an error title taken from a string resource passed in the arguments. The factory packs the
 * wrong input and the resource id into the argument bundle, and onCreateView reads them back to
 * fill the binding. When the view is created, the scanning flag held by ImeiConfirmFragment's
 * factory is cleared. Close ends the whole flow in the activity's container, while back pops the
 * parent fragment's manager.
 */
package app.cylevel.fragment

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.ui.BikeCallback
import base.BaseFragment
import config.FeatureFlags
import databinding.ImeiErrorBinding
import app.subscription.AppHelper
import listener.ImeiErrorListener

class ImeiErrorFragment: BaseFragment<Any>(), ImeiErrorListener, BikeCallback {

    private var binding: ImeiErrorBinding? = null

    companion object Factory {
        /**
         * wrongImei may be null; getString then yields null, the let block is skipped and the
         * three wrong-IMEI parts stay unset.
         */
        fun newInstance(wrongImei:String?, errorRes:Int): ImeiErrorFragment {
            val fragment = ImeiErrorFragment()
            val bundle = Bundle()
            bundle.putString("wrongInput", wrongImei)
            bundle.putInt("errorMessageRes", errorRes)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Clamps the range to the text instead of throwing: for a 12-character text, (10, 15) gives
     * the last two characters and (15, 20) gives an empty string.
     */
    private fun sliceText(text:String, startIndex:Int, endIndex:Int):String {
        return if (startIndex > text.length-1 )
            ""
        else if (endIndex > text.length)
            text.substring(startIndex, text.length)
        else
            text.substring(startIndex, endIndex)
    }

    private fun showSegmentedText(text:String) {
        if (binding == null)
            return

        // Splits 5/5/rest: a 15-digit IMEI becomes three parts of 5, while a 7-character input
        // becomes 5, 2 and an empty third part.
        binding!!.wrongImeiFirstPart.text = sliceText(text, 0, 5)
        binding!!.wrongImeiSecondPart.text = sliceText(text, 5, 10)
        binding!!.wrongImeiThirdPart.text = sliceText(text, 10, text.length)
    }

    override fun onNavigationClose() {

    }

    override fun onCloseClicked() {
        hideKeyboard()
        AppHelper.closeFlow(requireActivity(), R.id.container)
    }

    override fun onBackPressed() {
        popBack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ImeiErrorBinding.inflate(inflater, container, false)
        binding?.let {
            it.listener = this
            it.stepper = FeatureFlags.STEPPER.isActive()
            //display the wrong imei
            arguments?.getString("wrongInput")?.let { wrongText ->
                showSegmentedText(wrongText.trim())
            }

            arguments?.getInt("errorMessageRes")?.let{ errorMessageRes ->
                it.errorMessage.setTitle(getString(errorMessageRes))
            }

            //fakeImeiRoot
            binding!!.fakeImeiFirstPart.text = ((Math.random() * 99999.9).toInt()).toString()
            binding!!.fakeImeiSecondPart.text = ((Math.random() * 99999.9).toInt()).toString()
            binding!!.fakeImeiThirdPart.text = ((Math.random() * 99999.9).toInt()).toString()

            it.retailerNav.setOnNavigationCallback(this)
            it.retailerNav.navigationBar.setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.white))
            it.retailerNav.setHideCloseVisibility(true)
        }

        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("dalteMex.imeiFlowError")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImeiConfirmFragment.Factory.setScanning(false)
        binding?.imeiProgress?.let {
            it.imeiProgressLeft.progress = 100
            it.imeiProgressRight.progress = 100
        }
    }

    override fun popBack() {
        hideKeyboard()
        // When there is no parent fragment or manager, only the keyboard is hidden.
        if (parentFragment != null && parentFragment?.parentFragmentManager != null) {
            parentFragment?.parentFragmentManager?.popBackStack()
        }
    }

}
