/*
 * Drives the activation-code step of bike registration. A scanned code goes to
 * BikeFrameSearchPresenter while a loading dialog shows, and the result callbacks dismiss that
 * dialog and replace the register_frame container with an error, bike-in-use, IMEI, frame or
 * frame-input screen. Two FrameRepository streams, subscribed in onViewCreated, load images into
 * the binding with Glide, and onStop and onDestroyView drop the pending image posts and
 * disposables. Navigation depends on the FragmentNavigator that onViewCreated creates, and a
 * companion flag shared by every instance keeps the scanner from opening twice.
 */
package app.cylevel.fragment

import analytics.Analytics
import analytics.AnalyticsEvent
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import base.BaseFragment
import bikeinuse.BikeInUseFragment
import bindings.BikeRegisterBinding
import app.ui.BikeCallback
import com.bumptech.glide.Glide
import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.data.UnregisteredBike
import disposables.AppStore
import features.FeatureFlags
import app.subscription.AppHelper
import listeners.BikeRegisterListener
import listeners.BikeRegistrationView
import logging.Logger
import navigation.FrameRepository
import app.bike.BikeFrameSearchPresenter
import registration.RegistrationFlow
import store.AccountStore
import ui.FragmentNavigator
import app.util.LoadingDialogFragment

class CyleVelFragment : BaseFragment<Any>(), BikeRegisterListener, ScannerFragment.ScannerListener,
    BikeRegistrationView, BikeCallback {

    private lateinit var mBinding: BikeRegisterBinding
    private var fragmentNavigator: FragmentNavigator? = null
    /**
     * Created in onCreateView with this fragment as its view; searchBikes is called on it for each
     * non-null scanned code.
     */
    private var codeInput: BikeFrameSearchPresenter? = null
    private var progressDialog: LoadingDialogFragment? = null
    private var isActivated = false
    private var fromLoader = false
    /**
     * Stays null until the first frame emission creates it on the main looper.
     */
    private var handler: Handler? = null


    companion object {
        // Guards against opening the scanner more than once at a time
        private var scannerShowing: Boolean = false

        fun setScannerShowing(showing: Boolean) {
            scannerShowing = showing
        }

        /**
         * onViewCreated reads the flag back into fromLoader, using false when the arguments are
         * missing.
         */
        fun newInstance(fromLoader: Boolean) = CyleVelFragment().apply {
            arguments = Bundle().apply {
                putBoolean("from_loader", fromLoader)
            }
        }
    }

    private fun refreshStatusText() {
        // isAdded skips calls while the fragment has no activity, since requireActivity would
        // throw then.
        if (isAdded) {
            // runOnUiThread runs the block at once on the main thread and posts it otherwise.
            // mBinding is lateinit, so a setActivated call made after attach but before
            // onCreateView throws once the block runs.
            requireActivity().runOnUiThread {
                val statusStr = if (isActivated) R.string.millimeter_5_msg else R.string.millimeter_msg
                mBinding.status.setMessage(getString(statusStr))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = BikeRegisterBinding.inflate(inflater, container, false).apply {
            handler = this@CyleVelFragment
        }
        codeInput = BikeFrameSearchPresenter(this@CyleVelFragment)
        return mBinding.root
    }

    override fun onActivationCodeScanned(scannedCode: String?) {
        Analytics.trackEvent(AnalyticsEvent.ACTIVATION_CODE_SCANNED)
        // With a null code only the analytics event is sent: there is no search and no dialog.
        if (scannedCode != null) {
            codeInput?.searchBikes(scannedCode)
            // The dialog is created only when a search runs. The result callbacks and onPause
            // dismiss it, and without a parent's manager no dialog is made.
            progressDialog = parentFragment?.parentFragmentManager?.let { AppHelper.createLoadingDialog(it, getString(R.string.loading_lock_search)) }
        }
    }

    override fun showFrameSearchWarning(frameNumber: String) {
        progressDialog?.dismiss()
        // The frame number becomes the error screen's message text.
        val newFragment = ActivationCodeErrorFragment.newInstance(frameNumber)
        parentFragment?.parentFragmentManager?.apply {
            fragmentNavigator?.replaceFragment(
                this,
                R.id.register_frame,
                newFragment,
                "Frame_search_warning_fragment",
                true
            )
        }
    }

    override fun showBikeInUse(longitude: String?, frameNumber: String) {
        progressDialog?.dismiss()
        parentFragment?.parentFragmentManager?.apply {
            fragmentNavigator?.replaceFragment(
                this,
                R.id.register_frame,
                BikeInUseFragment.newInstance(longitude, frameNumber),
                "com.privalio.component.cylevel.BikeInUseFragment",
                true
            )
        }
    }

    override fun onUnregisteredBike(unregisteredBike: UnregisteredBike, bikeType: BikeType) {
        progressDialog?.dismiss()
        val frameNumber = unregisteredBike.framenumber
        val partialIMEI = unregisteredBike.partialIMEI
        // When the bike type has no name nothing navigates, though the dialog is already
        // dismissed.
        bikeType.name?.let { bikeTypeName ->
            parentFragment?.let {
                it.parentFragmentManager.let {
                    when (unregisteredBike.registrationFlow) {
                        // The IMEI screen gets an empty string for a missing partial IMEI, while
                        // the frame screen gets the value as it is, possibly null. Any other flow
                        // leaves this screen in place.
                        RegistrationFlow.IMEI -> ImeiFragment.newInstance(frameNumber, partialIMEI ?: "", bikeTypeName, unregisteredBike.bikeTypeId)
                            .let { newFragment ->
                                fragmentNavigator?.replaceFragment(it, R.id.register_frame, newFragment, ImeiFragment.tag, true)
                            }
                        RegistrationFlow.FRAMENUMBER_ONLY -> FrameFragment.newInstance(frameNumber, partialIMEI, bikeTypeName)
                            .let { newFragment ->
                                fragmentNavigator?.replaceFragment(it, R.id.register_frame, newFragment, "com.privalio.component.cylevel.fragment.FrameFragment", true)
                            }
                        else -> Unit
                    }
                }
            }

        }
    }

    override fun openFrameInput() {
        val newFragment = FrameInputFragment.newInstance()
        parentFragment?.parentFragmentManager?.apply {
            fragmentNavigator?.replaceFragment(
                this,
                R.id.register_frame,
                newFragment,
                "com.privalio.component.cylevel.fragment.FrameInputFragment",
                true
            )
        }
    }

    override fun openScanner() {
        AppHelper.openSupportWebView(requireActivity(), R.id.register_frame)
    }

    override fun showScanner() {
        // The first call sets the flag and continues. Later calls return until onPause, onStop or
        // setScannerShowing(false) clears it. With no parent fragment the flag is still set.
        if (scannerShowing.not()) {
            scannerShowing = true
        } else {
            return
        }
        val scanner = ScannerFragment.newInstance(getString(R.string.scanner_frame_description), this@CyleVelFragment)
        parentFragment?.let {
            it.parentFragmentManager?.let { fragmentManager ->
                parentFragment?.parentFragmentManager?.executePendingTransactions()
                fragmentNavigator?.replaceFragment(
                    fragmentManager,
                    R.id.register_frame,
                    scanner,
                    "com.privalio.component.cylevel.fragment.ScannerFragmentFRAME",
                    true
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshStatusText()
        if (context != null) {
            // Streams are subscribed only here. After onStop clears them, they are subscribed
            // again only when the view is created again.
            subscribeStreams()
        }
        FrameRepository.reset()
        fromLoader = arguments?.getBoolean("from_loader") ?: false
        mBinding.apply {
            handler = this@CyleVelFragment
            isTorchOn = true
            bikeTypeName = FeatureFlags.bikeTypeName()
            // True when the current account's onboarding is done; no account or no config gives
            // false.
            fromDashboard = AccountStore.currentAccount?.config?.isOnboardingDone() ?: false
            progress.handler = this@CyleVelFragment
            progress.button.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.light_blue_button_color
                )
            )
            progress.visible = true
            loader.progressBar.progress = 100
        }
        // Created last, so replaceFragment calls made before onViewCreated finishes are skipped by
        // the null check.
        fragmentNavigator = FragmentNavigator()
    }

    override fun toggleTorch() {
        mBinding.isTorchOn = !mBinding.isTorchOn
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    private fun subscribeStreams() {
        val frameStream =
            FrameRepository.frames()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    // The binding is captured when the frame is emitted, so the delayed block
                    // draws into that view.
                    val binding = this@CyleVelFragment.mBinding
                    // All emissions share one Handler, which onStop and onDestroyView clear.
                    handler = handler ?: Handler(Looper.getMainLooper())
                    // Each frame is drawn 500 ms after it arrives. For example, frames arriving
                    // 100 ms apart are each drawn in turn, 500 ms after their own arrival, and
                    // none is dropped.
                    handler?.postDelayed(
                        {
                            binding.frameLoading.visibility = View.GONE
                            Glide.with(requireContext())
                                .asDrawable()
                                .load(it)
                                .into(binding.codeImage)
                        },
                        500
                    )
                }, {
                    // An error ends this subscription after it is logged, and no later frames are
                    // shown.
                    Logger.d(it)
                })
        frameStream?.also { AppStore.getInstance().add(it) }
        // Delayed frames are drawn into frameImage at once, without going through the Handler.
        val delayedFrameStream = FrameRepository.delayedFrames()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                mBinding.apply {
                    frameLoading.visibility = View.GONE
                    Glide.with(requireContext())
                        .asDrawable()
                        .load(it)
                        .into(frameImage)
                }
            }) {
                Logger.d(it)
            }
        delayedFrameStream?.also { AppStore.getInstance().add(it) }
    }

    override fun onResume() {
        super.onResume()
        Analytics.track("dalteMex.activationCodeIntro")
    }

    override fun onStop() {
        super.onStop()
        // Pending image posts are removed before the disposables are cleared, so no queued Glide
        // load runs while the fragment is stopped.
        handler?.removeCallbacksAndMessages(null)
        AppStore.getInstance().clear()
        // Resetting the flag here lets a later showScanner call open the scanner again.
        setScannerShowing(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler?.removeCallbacksAndMessages(null)
        AppStore.getInstance().clear()
    }

    override fun goBack() {
        activity?.supportFragmentManager?.popBackStack()
    }

    /**
     * Back presses are ignored; leaving goes through goBack.
     */
    override fun onBackPressed() {
    }

    override fun onPause() {
        super.onPause()
        setScannerShowing(false)
        // Closes a loading dialog that is still open, so it does not outlive the screen while a
        // search is pending.
        progressDialog?.dismiss()
    }

    fun setActivated(activated: Boolean) {
        isActivated = activated
        refreshStatusText()
    }
}
