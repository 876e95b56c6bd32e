/*
 * Shows the bike's last known location on a map, with a circle for the selected range. Once the
 * view is created it attaches a battery presenter and wires up the map. Unless the stored bike has
 * no Bluetooth name, it then asks for location permissions. When they are granted, a last-location
 * service delivers fixes to onLocationReceived, which moves the camera, binds the map components
 * and stops the service. Range changes and map readiness rebind the range circle from the last
 * stored location. onDestroyView detaches the presenter, cancels the timer and stops the service.
 */
package app.map2

import android.Manifest
import android.content.Intent
import app.databinding.BikeLocationBinding
import app.listener.MapLoadedListener
import app.ble.BleStatus
import app.bike.presenter.BatteryLevelPresenter
import app.map.BaseMapFragment
import app.range.model.RangeModel
import app.subscription.AppHelper
import app.subscription.LastLocationController
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privalio.ctkit.sdk.data.Location
import com.privalio.services.lastlocation.LastLocationService
import com.privalio.services.lastlocation.LocationReceiver
import app.core.AppStore
import java.util.Timer

class BikeLocationFragment : BaseMapFragment<Any>(), MapLoadedListener, LocationReceiver {
    private var binding: BikeLocationBinding? = null
    private var locationTracker: BatteryLevelPresenter? = null
    private var lastLocation: Location? = null
    private var refreshTimer: Timer? = null
    /**
     * The launcher is registered as a property initializer because Android requires registration
     * before the fragment is started.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionsMap ->
            if (permissionsMap.containsValue(false)) return@registerForActivityResult
            LastLocationController.startLastLocationService(requireContext(), this)
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BikeLocationBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        locationTracker?.detachView()
        refreshTimer?.cancel()
        // The receiver is cleared before stopping, so no late fix reaches a destroyed view.
        LastLocationService.setLocationReceiver(null)
        // stopService, unlike the stop action, does not create the service when it is not running.
        requireContext().stopService(Intent(requireContext(), LastLocationService::class.java))
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The dashboard fragment is looked up by its tag in the activity's fragment manager
        val bikeDashboardFragment =
            activity?.supportFragmentManager?.fragments?.find { it.tag == "com.privalio.BikeDashboardFragment" }
        // The type check also covers a missing fragment, since null is not a
        // BikeDashboardFragment.
        if (bikeDashboardFragment is BikeDashboardFragment) {
            bikeDashboardFragment.hideBikeDashboard()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        locationTracker = BatteryLevelPresenter()
        locationTracker?.attachView(this)

        binding?.let { binding ->
            binding.lifecycleOwner = this
            binding.card.setListener(this)
            binding.range = null
            binding.noRange = true
            binding.showBleButton = true
            mapView = binding.mapLayout.mapView
            mapboxMap = binding.mapLayout.mapView.getMapboxMap()
            mapboxMap?.subscribeMapLoaded(this)
            AppHelper.applyMapSettings(mapView, false)
            binding.locationEnabled = true
            // The bike is read once from the store's current state. Later bike changes are not
            // observed here.
            val bike = AppStore.getInstance().state.bikeState.bike

            if (bike?.bluetoothName == null) {
                binding.locationEnabled = false
                // Because let is inline, this return leaves onViewCreated, so no permission
                // request is made for a bike without a Bluetooth name. If binding is null the
                // block is skipped and the request still happens.
                return
            }
        }



        requestLocationPermission()
    }

    /**
     * With no location yet, both sides are null, so the first test passes but null == 0.0 fails.
     * Execution goes on, and the let below does nothing.
     */
    override fun onMapReady() {
        // An unset location is reported as (0, 0)
        if (lastLocation?.lat == lastLocation?.lon && lastLocation?.lat == 0.0) {
            return
        }

        lastLocation?.let {
            AppHelper.moveCameraTo(mapboxMap, it, 10.0)

            tapComponent?.bindItem(
                RangeModel(
                    it,
                    (binding?.range ?: 0) * 1000
                ) {
                    // The callback clears the range, so the card returns to its no-range state.
                    resetUiState()
                }
            )
        }
    }

    private fun resetUiState() {
        binding?.range = null
        binding?.noRange = true
    }

    fun onBleStatusChanged(bleStatus: BleStatus) {
        binding?.let {
            it.isConnected = bleStatus == BleStatus.Connected
            // The Bluetooth button stays visible while connected, unset or searching, and is
            // hidden for every other status.
            it.showBleButton = bleStatus == BleStatus.Connected ||
                    bleStatus == BleStatus.Unset ||
                    bleStatus == BleStatus.Searching
        }
        if (bleStatus == BleStatus.Connected) {
            locationTracker?.observeValue()
        }
    }

    private fun requestLocationPermission() {
        permissionLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    override fun onLocationReceived(location: android.location.Location?, forced: Boolean) {
        location?.let {
            // The location is stored before the (0, 0) check, so a zero fix also makes onMapReady
            // skip.
            lastLocation = Location(lat = it.latitude, lon = it.longitude)

            // An unset location is reported as (0, 0)
            if (lastLocation?.lat == lastLocation?.lon && lastLocation?.lat == 0.0) {
                return
            }

            lastLocation?.let {
                AppHelper.moveCameraTo(mapboxMap, it, 10.0)

                logoComponent?.bindItem(it)
                // The range circle is bound only when a range is already set. Otherwise only the
                // camera and logo update.
                binding?.range?.let { range ->
                    tapComponent?.bindItem(
                        RangeModel(
                            it,
                            range * 1000
                        ) {
                            resetUiState()
                        }
                    )
                }
                // The service stops after the first usable fix, so each permission grant yields at
                // most one camera move.
                LastLocationController.stopLastLocationService(requireContext())
            }
        }
    }

    override fun onRangeChanged(range: Int?) {
        binding?.let {
            // noRange always mirrors whether range is null, so the layout's two range states can't
            // disagree.
            it.noRange = range == null
            it.range = range
        }

        AppHelper.applyMapSettings(mapView, true)

        lastLocation?.let {
            // This binding has no reset callback, unlike the ones in onMapReady and
            // onLocationReceived.
            tapComponent?.bindItem(RangeModel(it, (range ?: 0) * 1000))
        }
    }

    companion object {
        fun create(): BikeLocationFragment = BikeLocationFragment()
    }
}
