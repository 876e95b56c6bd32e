/*
 * Shows an assistance screen with a map centred on the bike's last known location, that location's
 * street address and the bike's frame number. onBikeChanged reverse-geocodes the location off the
 * main thread, stores it and tries to centre the map. onMapReady retries with the stored location,
 * so whichever of map load and bike data comes last moves the camera. Centring happens once per
 * view, and onDestroyView resets that and drops the binding and the presenter link.
 */
package app.bike.assistance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.R
import app.analytics.Analytics
import app.databinding.AssistanceBinding
import app.geocoding.GeocoderHelper
import app.map.BaseMapFragment
import app.subscription.AppHelper
import app.subscription.GeoUtils
import app.level.LevelUtil
import app.map.MapCameraUtils
import app.ui.BikeCallback
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Location
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.plugin.attribution.attribution
import com.mapbox.maps.plugin.logo.logo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AssistanceFragment : BaseMapFragment<Any>(), AssistanceView, BikeCallback {

    private var binding: AssistanceBinding? = null
    private var presenter: AssistancePresenter = AssistancePresenter()
    private var mapCentered = false
    private var lastLocation: Location? = null

    companion object {
        @get:JvmName("screenNameValue") var screenName: String = "assistance"
        fun getScreenName(): String {
            return screenName;
        }

        fun newInstance(): AssistanceFragment {
            val args = Bundle()
            val fragment = AssistanceFragment()
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = AssistanceBinding.inflate(inflater, container, false)
        binding?.root?.let {
            LevelUtil.applyLevelStyle(it, requireActivity())
        }
        binding?.map?.let {
            setMapView(it)
        }
        setMapboxMap(binding?.map?.mapboxMap)
        mapboxMap?.subscribeMapLoaded(this)
        // Attached here and detached in onDestroyView, so the presenter's link to this view lasts
        // exactly as long as the view.
        presenter.attach(this)
        return binding?.root
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
        // The binding is nulled after super so no view references outlive the view, and
        // mapCentered is cleared so a recreated view centres its map again.
        binding = null
        mapCentered = false
    }

    override fun onMapReady() {
        AppHelper.applyMapSettings(mapView, false)
        mapView?.logo?.updateSettings {
            setEnabled(false)
        }
        mapView?.attribution?.updateSettings {
            setEnabled(false)
        }
        centerMapOn(lastLocation)
    }

    // BIKE CALLBACK
    override fun onBikeChanged(bike: Bike?) {
        // A null bike skips the location work but still reaches the last line, which then clears
        // the frame number text.
        bike?.let { safeBike ->
            safeBike.lastLocation?.let { location ->

                if (context != null) {
                    // The context check comes first because reverseGeocode calls requireContext,
                    // which throws when the fragment is not attached; lookup failures are only
                    // printed.
                    reverseGeocode(location)
                        .subscribe({ address ->
                            binding?.addressText?.text = address
                        }, { throwable ->
                            throwable.printStackTrace()
                        })
                }

                // Kept so that onMapReady can centre on it if the map had not loaded yet.
                lastLocation = location
                centerMapOn(location)
            }
        }
        binding?.frameNumberText?.text = bike?.frameNumber
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("bike.assistance")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subscribeToEvents()
        binding?.callback = this
        binding?.toolbar?.setListener(this)
    }
    // END Lifecycle

    // START Rx
    private fun reverseGeocode(location: Location): Observable<String> {
        // Emits one string from the first address found, as thoroughfare, subThoroughfare and
        // locality, e.g. "Main Street 5, Springfield". When the lookup finds no address the stream
        // completes without emitting, so the address text stays unchanged.
        return GeocoderHelper(requireContext()).geocode(location.lat, location.lon, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { address ->
            if (address.isNotEmpty()) {
                GeocoderHelper(requireContext()).geocode(location.lat, location.lon, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap {
                        Observable.just(address[0].thoroughfare + " " + address[0].subThoroughfare + ", " + address[0].locality)
                    }
            } else {
                Observable.empty()
            }
        }
    }
    // END Rx

    // START Callback
    override fun closeScreen() {
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun showToast() {
        AppHelper.dialNumber(requireContext(), getString(R.string.alarm_number))
    }
    // END Callback

    // START Helper
    private fun centerMapOn(location: Location?) {
        // Runs only when both the map and a location exist and centring has not happened yet; the
        // flag is set first so later bike updates leave the camera alone.
        if (mapboxMap != null && location != null && !mapCentered) {
            mapCentered = true
            // Point.fromLngLat takes longitude first. The camera goes to the centre of bounds
            // built around this point with 100.0, at a fixed zoom of 16.
            val point = Point.fromLngLat(location.lon, location.lat)
            val cameraBounds = GeoUtils.boundsAroundPoint(100.0, point)
            mapboxMap?.let {
                val cameraOptions = CameraOptions.Builder()
                    .zoom(16.0)
                    .center(cameraBounds.center())
                    .build()
                MapCameraUtils.moveCamera(it, cameraOptions);
            }
            this.sourceComponent?.renderComponent(location)
        }
    }

    override fun onMapReset() {

    }
    // END Helper
}
