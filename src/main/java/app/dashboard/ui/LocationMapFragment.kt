/*
 * Shows the last known location on a Mapbox map card and opens the history screen when the map is
 * tapped. onCreateView binds the map and subscribes to map loading. Once the map is loaded,
 * onMapReady installs the click handler, sets the map view non-interactive and shows the
 * presenter's last location if it has one; the presenter attached in onResume can also call
 * showLocation or onError. A layout listener keeps the camera state's vertical offset at half the
 * map height, which moveCameraTo uses to shift the target.
 */
package app.dashboard.ui

import animation.animateCamera

import app.level.LevelUtil

import app.map.BaseMapFragment

import contract.LocationView

import databinding.FragmentLocationMapBinding

import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.privalio.ctkit.sdk.data.Location
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets

import gestures.onMapClick

import history.HistoryFragment

import app.bike.presenter2.LocationPresenter

import util.MapUtil
import util.UiUtil
import kotlin.math.cos
import kotlin.math.pow

class LocationMapFragment : BaseMapFragment<Any>(), LocationView {

    private var presenter: LocationPresenter? = null
    private var binding: FragmentLocationMapBinding? = null

    companion object LocationMapFactory {
        fun create(): LocationMapFragment {
            return LocationMapFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val animation = TransitionInflater.from(context).inflateTransition(
            android.R.transition.slide_top
        )
        sharedElementEnterTransition = animation
        presenter = LocationPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentLocationMapBinding.inflate(inflater,container,false)
        // Runs after every layout pass and is never removed, so the offset follows any change in
        // the map's height.
        binding?.content?.viewTreeObserver?.addOnGlobalLayoutListener {
            updateCameraPadding()
        }
        // The map must be set before subscribeMapLoaded, because getMap would otherwise return
        // null and the subscription would be skipped.
        setMap(binding?.mapView?.getMapboxMap())
        getMap()?.subscribeMapLoaded(this)
        return binding?.content
    }

    override fun onDestroyView() {
        super.onDestroyView()
        setLoading(false)
        presenter?.detachView()
    }

    private fun updateCameraPadding() {
        val cameraViewportState = getCameraState()
        cameraViewportState?.let {
            val viewPortHeight = binding?.mapView?.height?.toFloat() ?: 0f
            // A map view 1000 px tall gives an offset of 500, the value used in the example in
            // moveCameraTo. Before the first layout the height is 0, and so is the offset.
            cameraViewportState.setVerticalOffset(viewPortHeight / 2)
        }
    }

    override fun onMapReady() {
        getMap()?.let { mapboxMap ->
            mapboxMap.onMapClick {
                // The handler returns false, so the click is not marked as consumed.
                return@onMapClick onMapClick(it)
            }
            UiUtil.setMapInteractive(getMapView(),false)
            // With no cached location nothing is drawn here, and the loading state stays on until
            // showLocation, onError, onPause or onDestroyView clears it.
            presenter?.getLastLocation()?.let {
                showLocation(it)
            }
        }
    }

    private fun onMapClick(point: Point): Boolean {
        openHistory()
        return false
    }

    override fun onPause() {
        super.onPause()
        setLoading(false)
        presenter?.detachView()
    }

    override fun onResume() {
        super.onResume()
        presenter?.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.setListener(this)
        binding?.let {
            // Loading is shown from view creation until the first location or error arrives.
            setLoading(true)
            setMapView(it.mapView)
        }
    }


    override fun openHistory() {
        LevelUtil.openLevel(requireActivity(), HistoryFragment.newInstance(), "com.privalio.component.history.fragment")
    }

    override fun showLocation(location: Location) {
        // Presenter callbacks can arrive after the fragment is detached. The check keeps
        // requireContext from throwing and skips the camera move.
        if (isAdded) {
            binding?.let {
                UiUtil.showLastUpdated(requireContext(), location.date, it.details.detailsText)
            }
            moveCameraTo(location)
            setLoading(false)
        }
    }

    override fun onError(t: Throwable) {
        t.printStackTrace()
        setLoading(false)
    }

    private fun moveCameraTo(location: Location) {
        val cameraState = getCameraState()
        if (cameraState != null) {
            // This moves the camera target north by the offset in pixels, as degrees of latitude at
            // zoom 13 (512-pixel tiles): an offset of 500 gives about +0.026 near 52 degrees north.
            // The passed Location is not changed, so the camera state below keeps it unshifted.
            val target = location.copy(lat = location.lat + cameraState.getVerticalOffset() * 360 / (512 * 2.0.pow(13)) * cos(Math.toRadians(location.lat)))
            UiUtil.moveCamera(
                getMap(),
                target,
                13.0
            )
        } else {
            // The bounds fitting is only wrapped here, it is never invoked
            val fitToBounds = { fitCameraToBounds() }
        }
        // Clearing before setLocation leaves the state holding only this location. When the camera
        // state is null, both calls do nothing.
        getCameraState()?.clear()
        getCameraState()?.setLocation(location)
    }

    /**
     * Finds the zoom that fits the default bounds with 48 px padding on every side, then animates
     * to that zoom centred on the bounds. It returns the animation's Cancelable, or null when no
     * map is set.
     */
    private fun fitCameraToBounds(): Cancelable? {
        val cameraOptions = CameraOptions.Builder()
            .padding(
                EdgeInsets(48.0, 48.0, 48.0, 48.0))
            .center(MapUtil.getDefaultBounds().center())
            .build()

        val map = getMap()
        val cameraForMap = map?.coordinateBoundsZoomForCamera(cameraOptions)
        return getMap()?.let {
            val cameraPosition = CameraOptions.Builder()
                .zoom(cameraForMap?.zoom)
                .center(MapUtil.getDefaultBounds().center())
                .build()

            it.animateCamera(cameraPosition)
        }
    }

    fun setLoading(loading: Boolean) {
        binding?.setLoading(loading)
    }

}
