/*
 * Runs the IMEI entry step of bike registration: it shows where to find the number on the bike,
 * opens a scanner, checks the scanned text and asks a BikeRegistrationPresenter to create the
 * bike. Arguments from newInstance supply the bike name, a partial IMEI and the bike type name,
 * and a scan is accepted only if it holds 15 consecutive digits that contain the partial IMEI.
 * Callbacks then deliver the loaded bike type, the created bike or an error, and move on to the
 * confirm screen, the customise activity or ImeiErrorFragment. A companion-level isScanning flag,
 * shared by all instances, stops a second scanner from opening.
 */
package app.cylevel.fragment

import account.AccountStore
import analytics.Analytics
import analytics.AnalyticsEvent
import config.FeatureFlags
import databinding.ImeiBinding
import app.subscription.AppHelper
import listener.BikeTypeListener
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.bike.BikeRegistrationPresenter
import app.ui.BikeCallback
import app.util.FragmentNavigator
import app.util.LoadingDialogFragment
import base.BaseFragment
import com.bumptech.glide.Glide
import com.privalio.component.bikecustomise.activity.BikeCustomiseActivity
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeType
import java.util.regex.Pattern

class ImeiFragment : BaseFragment<Any>(), BikeTypeListener, ScannerFragment.ScannerListener, BikeCallback {

    companion object Factory {
        var nameKey = "name"
        var partialImeiKey = "partial_imei"
        var bikeTypeNameKey = "bike_type_name"
        var bikeTypeIdKey = "bike_type_id"
        var fragmentTag = "com.privalio.component.cylevel.fragment.ImeiFragment"
        val tag get() = fragmentTag

        /**
         * Lives in the companion, so it outlasts any one instance; it is cleared in onViewCreated,
         * onDestroy and through setScanning.
         */
        private var isScanning = false

        /**
         * The id is stored as a string under bikeTypeIdKey; onCreate and onCreateView read back
         * only the name, partial IMEI and bike type name.
         */
        fun newInstance(name:String, partialImei:String, bikeTypeName:String, bikeTypeId:Int): ImeiFragment {
            val fragment = ImeiFragment()
            val bundle = Bundle()
            bundle.putString(nameKey, name)
            bundle.putString(partialImeiKey, partialImei)
            bundle.putString(bikeTypeNameKey, bikeTypeName)
            bundle.putString(bikeTypeIdKey, bikeTypeId.toString())
            fragment.arguments = bundle
            return fragment
        }

        fun setScanning(value: Boolean) {
            isScanning = value
        }
    }

    private var binding: ImeiBinding? = null

    private var presenter : BikeRegistrationPresenter? = null
    private var name : String?= null
    private var partialImei: String? = null
    private var imei:String? = null
    private var bikeTypeName: String? = null
    private var loadingDialog: LoadingDialogFragment? = null

    private var bikeType: BikeType? = null

    /**
     * Used with find(), so surrounding characters are allowed; in a 16-digit string the first 15
     * digits are the match.
     */
    private val imeiPattern: Pattern = Pattern.compile("[0-9]{15}")

    override fun onNavigationClose() {
    }

    /**
     * Returns at once while the flag is set, so repeated taps open one scanner until the flag is
     * cleared again.
     */
    override fun startScanner() {
        if (isScanning)
            return
        isScanning = true
        val title = getString(R.string.imei_scan_title)
        // This fragment is passed as the scanner's listener, and results come back through
        // onImeiScanned.
        val scannerFragment = ScannerFragment.newInstance(title, this)

        if (parentFragment != null && parentFragment?.parentFragmentManager != null) {
            FragmentNavigator().replaceFragment(parentFragment?.parentFragmentManager!!, R.id.container, scannerFragment, "com.privalio.component.cylevel.fragment.ScannerFragmentIMEI", true)
        }
    }

    /**
     * For a sub-brand account the loaded type supplies the second-factor image and title on this
     * screen; otherwise the flow moves straight on to the confirm screen.
     */
    override fun onBikeTypeLoaded(brand: BikeType) {
        val currentBikeType = bikeType
        // only the first loaded bike type is used
        if (currentBikeType != null || currentBikeType != null && currentBikeType.id.toString() != bikeTypeIdKey)
            return
        this.bikeType = brand
        if (AccountStore.AccountStoreHolder.get()?.configState?.isSubBrand == true) {
            loadSecondFactorImages()
            showSecondFactorTitle()
        } else
            showCyleVelStep()
    }

    /**
     * Arguments are read before super.onCreate; onCreateView reads them again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.let {
            partialImei = it.getString(partialImeiKey)
            bikeTypeName = it.getString(bikeTypeNameKey)
            name = it.getString(nameKey)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ImeiBinding.inflate(inflater, container, false)
        binding?.let {
            it.listener = this
            it.subBrand = AccountStore.AccountStoreHolder.get()?.configState?.isSubBrand == true
        }

        arguments?.let {
            partialImei = it.getString(partialImeiKey)
            // imei starts as the partial IMEI, which is what an error screen shows if no scan has
            // matched the pattern.
            imei = partialImei
            bikeTypeName = it.getString(bikeTypeNameKey)
            name = it.getString(nameKey)
        }

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the attach in onViewCreated, where a new presenter is created each time the
        // view is rebuilt.
        presenter?.detach()
    }

    /**
     * A retry request closes the whole flow rather than showing a dialog.
     */
    override fun showRetryDialog() {
        AppHelper.closeFlow(requireActivity(), R.id.container)
    }

    override fun onDestroy() {
        super.onDestroy()
        isScanning = false
    }

    /**
     * A null scan result is counted in analytics but otherwise ignored.
     */
    override fun onImeiScanned(imei: String?) {
        Analytics.trackEvent(AnalyticsEvent.IMEI_SCANNED)
        if (imei != null)
            validateImei(imei)
    }

    override fun onBikeCreated(bike: Bike) {
        // If the bike type has images, the first is sent to the presenter as the bike's image URL;
        // the intent below still reads bikeImageUrl from the passed bike, because copy returns a
        // new object.
        bikeType?.let {bbikeType ->
            bbikeType.images?.let {bImages ->
                bImages.firstOrNull()?.let { bbikeImage ->
                    presenter?.updateBike(bike.copy(bikeImageUrl = bbikeImage))
                }
            }
        }
        AppHelper.dismissLoadingDialog(loadingDialog)
        val intent = Intent(requireActivity(), BikeCustomiseActivity::class.java)
        intent.run {
            putExtra("image", bike.bikeImageUrl)
            putExtra("inRegistration", FeatureFlags.STEPPER.isActive())
            putExtra("bike_id", bike.id)
            // With CLEAR_TOP, if the customise activity is already in the task, the activities
            // above it are finished and it is brought forward.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        requireActivity().startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("dalteMex.imeiFlowStart")
        // Runs on every resume; before a bike type is loaded the image step does nothing and the
        // title falls back to the default string.
        loadSecondFactorImages()
        showSecondFactorTitle()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isScanning = false
        val bikeRegistrationPresenter = BikeRegistrationPresenter()
        presenter = bikeRegistrationPresenter
        bikeRegistrationPresenter.attach(this)

        binding?.let {
            it.stepper = FeatureFlags.STEPPER.isActive()
            it.regNav.setOnNavigationCallback(this)
            it.regNav.navigationBar.setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.white)
            )
            it.regNav.setHideCloseVisibility(true)

            it.imeiProgress.imeiProgressLeft.progress = 100
            it.imeiProgress.imeiProgressRight.progress = 100
        }
    }

    /**
     * Unlike the error screen's popBack, this does not hide the keyboard.
     */
    override fun popBack() {
        if (parentFragment != null && parentFragment?.parentFragmentManager != null) {
            parentFragment?.parentFragmentManager?.popBackStack()
        }
    }

    override fun onOpenError() {
        showImeiError(R.string.bike_registration_wrong_error)
    }

    override fun showCreateError() {
        showImeiError(R.string.bike_registation_registration_error)
    }

    /**
     * The confirm screen is built only when name, partial IMEI and bike type name are all present;
     * otherwise nothing happens.
     */
    override fun openNextStep() {
        var imeiConfirmFragment: ImeiConfirmFragment? = null
        name?.let { name ->
            if (partialImei != null && bikeTypeName != null)
                imeiConfirmFragment = ImeiConfirmFragment.Factory.newInstance(name, partialImei!!, bikeTypeName!!)
        }

        if (imeiConfirmFragment != null) {
            imeiConfirmFragment?.setBikeType(bikeType)
            if (parentFragment != null && parentFragment?.parentFragmentManager != null) {
                FragmentNavigator().replaceFragment(parentFragment?.parentFragmentManager!!,  R.id.container, imeiConfirmFragment!!, ImeiConfirmFragment.Factory.fragmentTag, true)
            }
        }
    }

    private fun showImeiError(errorMessageRes: Int) {
        AppHelper.dismissLoadingDialog(loadingDialog)
        // imei holds the matched 15 digits if the pattern matched, otherwise the partial IMEI, so
        // the error screen shows that value.
        val imeiErrorFragment = ImeiErrorFragment.newInstance(imei, errorMessageRes)
        if (parentFragment != null && parentFragment?.parentFragmentManager != null) {
            FragmentNavigator().replaceFragment(parentFragment?.parentFragmentManager!!,  R.id.container, imeiErrorFragment, "imeiErrorFragment", true)
        }
        // Reset after use, so a later error without a new match shows the partial IMEI again.
        imei = partialImei
    }

    private fun validateImei(imei:String) {
        // trim leading and trailing whitespace and control characters
        var startIndex = 0
        var endIndex = imei.length - 1

        var startFlag = false
        // First moves startIndex past characters at or below a space, then moves endIndex back.
        // For " 12 \n" this leaves start 1 and end 2, giving "12"; an empty or all-blank string
        // ends with start past end and an empty subsequence.
        while (startIndex <= endIndex) {
            var index = if (!startFlag) startIndex else endIndex
            var charToCheck = imei[index] <= ' '
            if (!startFlag) {
                if (!charToCheck) {
                    startFlag = true
                } else {
                    startIndex++
                }
            } else {
                if (!charToCheck)
                    break
                endIndex--
            }
        }

        val correctMatcher = imeiPattern.matcher(imei.subSequence(startIndex, endIndex + 1).toString())
        if (correctMatcher.find()) {
            this.imei = correctMatcher.group(0)
            // The loading dialog is shown only when the parent's manager exists; otherwise
            // loadingDialog is null when it is later dismissed.
            loadingDialog = if (parentFragment != null && parentFragment?.parentFragmentManager != null)
                AppHelper.showLoadingDialog(parentFragment?.parentFragmentManager!!, getString(R.string.bike_registration_checkin))
            else
                null
            // Example: partial IMEI "4567" accepts "123456789012345" because it appears anywhere
            // in the digits, not only at the end; a null partial IMEI fails the check.
            val validated = partialImei != null && this.imei != null && this.imei!!.contains(
                partialImei!!
            )
            if (validated) {
                if (this.imei != null)
                    // An empty name is sent when none was passed in the arguments.
                    presenter?.createBike(this.imei!!, this.name ?: "", bikeTypeName)
            } else
                showImeiError(R.string.bike_registration_wrong_error)
        } else
            showImeiError(R.string.bike_registration_wrong_error)
    }

    private fun loadSecondFactorImages() {
            // The override image takes precedence over the location image; with no bike type
            // neither branch runs.
            if (bikeType?.secondFactorOverride != null) {
                showSecondFactorImage(bikeType!!.secondFactorOverride!!)
            } else if (bikeType?.secondFactorLocationImage != null) {
                showSecondFactorImage(bikeType!!.secondFactorLocationImage!!)
            }

    }

    private fun showSecondFactorImage(path: String) {
        binding?.let {
            // Paths ending in .json are played as animations loaded from the URL; any other path
            // is loaded by Glide into bikeImage.
            if (path.endsWith(".json")) {
                it.bikeImage.visibility = View.GONE
                it.bikeAnimation.visibility = View.GONE
                it.bikeAnimationNew.setAnimationFromUrl(path)
                it.bikeAnimationNew.playAnimation()
            } else {
                it.bikeAnimation.visibility = View.GONE
                it.bikeAnimationNew.visibility = View.GONE
                it.bikeAnimation.visibility = View.GONE
                Glide.with(requireContext())
                    .asDrawable()
                    .load(path)
                    .into(it.bikeImage)
            }
        }
    }

    private fun showSecondFactorTitle() {
        if (bikeType?.secondFactorTranslationKeyOverride != null) {
            // getIdentifier returns 0 when no string resource has that name, and the title then
            // falls back to the default string.
            val resTitle = requireActivity().resources.getIdentifier(
                bikeType!!.secondFactorTranslationKeyOverride!!,
                "string",
                requireActivity().packageName
            )
            if (binding != null && resTitle != 0) {
                binding?.nameScreenDescription?.setTitle(getString(resTitle))
                return
            }
        }
        if (binding != null)
            binding?.nameScreenDescription?.setTitle(getString(R.string.first_bike_imei_find_on_bike))
    }

    private fun showCyleVelStep() {
        val isSubBrand = AccountStore.AccountStoreHolder.get()?.configState?.isSubBrand
        // A null sub-brand state stops here just as true does; only an explicit false goes on.
        if (isSubBrand == null || isSubBrand) return

        var imeiConfirmFragment: ImeiConfirmFragment? = null
        name?.let { name ->
            if (partialImei != null && bikeTypeName != null)
                imeiConfirmFragment = ImeiConfirmFragment.Factory.newInstance(name, partialImei!!, bikeTypeName!!)
        }
        imeiConfirmFragment?.setBikeType(bikeType)

        if (imeiConfirmFragment != null) {
            if (parentFragment != null && parentFragment?.parentFragmentManager != null)
                // Unlike openNextStep, this builds its own transaction with custom animations
                // instead of using FragmentNavigator.
                parentFragment?.parentFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.pull_out, R.anim.slide_out_right, R.anim.pull_in, R.anim.slide_out_left)?.replace(R.id.container, imeiConfirmFragment!!)?.commit()
        }
    }
}
