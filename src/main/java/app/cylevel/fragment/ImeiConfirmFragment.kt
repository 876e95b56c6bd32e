package app.cylevel.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.activation.ActivationError
import app.bike2.BikeRegistrationViewModel
import app.subscription.AppHelper
import app.util.FragmentNavigator
import base.BaseFragment
import com.privalio.R
import com.privalio.component.bikecustomise.activity.BikeCustomiseActivity
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeType

/**
 * Confirms the IMEI of the bike found by its activation code ([name] is that code): the rider scans
 * or types it; it must be fifteen digits that contain the bike's partial IMEI. Then the bike is
 * registered (BikeRegistrationViewModel) and goes on to its photo; a wrong IMEI or a failed
 * registration opens the IMEI error screen.
 */
class ImeiConfirmFragment : BaseFragment<Any>(), ScannerFragment.ScannerListener {

    companion object Factory {
        val fragmentTag = "com.privalio.component.cylevel.fragment.ImeiConfirmFragment"
        private var isScanning = false

        fun newInstance(name: String, partialImei: String, bikeTypeName: String) = ImeiConfirmFragment().apply {
            arguments = Bundle().apply {
                putString("name", name)
                putString("partial_imei", partialImei)
                putString("bike_type_name", bikeTypeName)
            }
        }

        /** The IMEI error screen ends the scan, whichever IMEI step (this one or ImeiFragment) opened the scanner. */
        fun setScanning(value: Boolean) {
            isScanning = value
            ImeiFragment.setScanning(value)
        }
    }

    private var bikeType: BikeType? = null
    private val name get() = arguments?.getString("name") ?: ""
    private val partialImei get() = arguments?.getString("partial_imei") ?: ""
    private val typeName get() = bikeType?.name ?: arguments?.getString("bike_type_name") ?: ""

    fun setBikeType(bikeType: BikeType?) {
        this.bikeType = bikeType
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.register_entry, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isScanning = false
        view.findViewById<View>(R.id.entry_back).setOnClickListener { parentFragmentManager.popBackStack() }
        view.showEntry(getString(R.string.register_imei_confirm_title, typeName),
            getString(R.string.register_imei_confirm_text, partialImei), getString(R.string.register_scan)) { startScanner() }
    }

    private fun startScanner() {
        if (isScanning) return
        isScanning = true
        FragmentNavigator().replaceFragment(parentFragmentManager, R.id.container,
            ScannerFragment.newInstance(getString(R.string.imei_scan_title), this), "$fragmentTag.ScannerFragmentIMEI", true)
    }

    override fun onImeiScanned(imei: String?) {
        isScanning = false
        val found = imei?.let { Regex("[0-9]{15}").find(it)?.value }
        if (found == null || !found.contains(partialImei)) {
            showError(imei, R.string.bike_registration_wrong_error)
            return
        }
        val dialog = AppHelper.showLoadingDialog(parentFragmentManager, getString(R.string.bike_registration_checkin))
        ViewModelProvider(this).get(BikeRegistrationViewModel::class.java).registerBike(found, name, typeName) { error, bike ->
            AppHelper.dismissLoadingDialog(dialog)
            when {
                bike != null -> openBikePhoto(bike)
                error == ActivationError.TooManyRequests -> AppHelper.closeFlow(requireActivity(), R.id.container)
                else -> showError(found, R.string.bike_registation_registration_error)
            }
        }
    }

    private fun showError(imei: String?, message: Int) {
        FragmentNavigator().replaceFragment(parentFragmentManager, R.id.container, ImeiErrorFragment.newInstance(imei, message), "imeiErrorFragment", true)
    }
}

/** The registered bike goes on to its photo (BikeCustomiseActivity), as the IMEI step opens it. */
internal fun Fragment.openBikePhoto(bike: Bike) {
    startActivity(Intent(requireActivity(), BikeCustomiseActivity::class.java)
        .putExtra("image", bike.bikeImageUrl)
        .putExtra("inRegistration", config.FeatureFlags.STEPPER.isActive())
        .putExtra("bike_id", bike.id)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
}
