/*
 * Shows the recap of one finished ride: a map of its recorded points, its title, date, duration,
 * rating and the place name of its start, with controls to rename, rate, delete or open the ride.
 * The ride id, a fragment type and an edit-title flag come in through the arguments Bundle that
 * newInstance builds. onViewCreated asks the view model for the ride, and its ride and locations
 * streams feed bindRide and showLocations. While the fragment is paused those updates are only
 * stored and flagged, and onResume replays them. Map drawing goes refreshRecap, then
 * updateMapContent, then fitCameraToRoute. Rename and delete results go to listeners held in the
 * companion object.
 */
package app.galvonor

import app.databinding.RideSummaryBinding
import app.location.LocationTracking
import app.logging.Logger
import app.subscription.AppHelper
import app.subscription.GeoUtils
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.state.AppStore
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.viewModels
import app.bike.viewmodel.ElnoViaViewModel
import app.level.LevelUtil
import app.map.BaseMapFragment
import app.ridelist.RideDetailFragment
import app.ui.BikeCallback
import app.util.ContactDialog
import base.RecapListener
import com.privalio.ctkit.sdk.data.Location
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.service.RideService2
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import app.rating.RatingListener
import com.privalio.R
import java.io.IOException
import app.keyboard.KeyboardUtils
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.Seconds
import app.listener.RideCloseListener
import app.listener.RideEditListener
import ride.RideFragmentType

/**
 * Serves as the rating, recap-overlay and bike callback for its own views, so those views call
 * back into the overrides below.
 */
class RideSummaryFragment : BaseMapFragment<Any>(), RatingListener, RecapListener, BikeCallback {
    private val viewModel: ElnoViaViewModel by viewModels()

    private var ride: Ride? = null
    private var locations: ArrayList<Location> = ArrayList()
    private var binding: RideSummaryBinding? = null

    /**
     * Set when a ride or locations update arrives while paused. onResume clears it after redrawing
     * both from the stored fields.
     */
    private var hasPendingUpdate: Boolean = false
    private var paused: Boolean = true // initial state will always be paused
    private var fragmentType: RideFragmentType? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is nulled again in onDestroyView, so every later use goes through a
        // null-safe call.
        binding = RideSummaryBinding.inflate(inflater, container, false)
        binding?.root?.let { root ->
            LevelUtil.applyLevelStyle(root, requireActivity())
        }
        mapboxMap = binding?.mapView?.getMapboxMap()
        // Map content is only built once this subscription reports the map as loaded, through
        // onMapReady.
        mapboxMap?.subscribeMapLoaded(this)
        return binding?.root
    }

    override fun onMapReady() {
        refreshRecap()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Analytics.trackScreen("paag.rideRecap")
        binding = null
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // Replays updates the observers stored while paused. Both the ride and the locations are
        // redrawn, even if only one of them changed.
        if (hasPendingUpdate) {
            hasPendingUpdate = false
            ride?.let { bindRide(it) }
            showLocations(locations)
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These keys must match the ones written in newInstance. A missing id reaches fetchRide as
        // null.
        val rideId = arguments?.getInt("SUMMARY_RIDE_ID")
        fragmentType = arguments?.getString("FRAGMENT_TYPE")?.let { RideFragmentType.valueOf(it) }
        val editTitle = arguments?.getBoolean("EDIT_TITLE")

        viewModel.fetchRide(rideId)
        observeViewModel()

        binding?.let { bindingValue ->
            bindingValue.isLoading = true
            bindingValue.maxSpeed = "0"
            bindingValue.duration = "00:00"
            mapView = bindingValue.mapView
            // In edit-title mode the close button is hidden. Leaving is done through
            // onTitleCommitted or deletion instead.
            if (editTitle == true) {
                bindingValue.closeButton.visibility = View.GONE
            }
            bindingValue.recapOverlay.listener = this
            bindingValue.callback = this
            setupFocusListener()
            bindingValue.deleteRideButton.listener = this
            bindingValue.deleteRideButton.text = getString(R.string.delete_ride)
        }
    }

    private fun setupFocusListener() {
        binding?.apply {
            // Losing focus commits a non-blank title: the name is saved and a loading state is
            // shown until bindRide sees the ride reported as saved. A blank title is never saved
            // here.
            rideTitle.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    hideKeyboard3()
                    if (rideTitle.text?.isBlank() == false) {
                        ride?.name = rideTitle.text.toString()
                        viewModel.saveRide(ride)
                        this.isLoading = true
                    }
                }
            }
        }
    }

    private fun refreshRecap() {
        setCompassVisible(true)
        updateMapContent()
        // A click on an item of the component returned by getScaleBarComponent finds the location
        // whose id equals the clicked item. The first match is selected in the zoom component and
        // the camera eases to it over 400 ms.
        getScaleBarComponent()?.setClickListener { item ->
            val clickedLocation = locations.filter { location ->
                location.id?.equals(item) ?: false
            }
            clickedLocation.firstOrNull()?.let { location ->
                getZoomComponent()?.select(location)
                mapboxMap?.apply {
                    val target = CameraOptions.Builder()
                        .center(Point.fromLngLat(location.lon, location.lat)).build()
                    easeTo(
                        target,
                        MapAnimationOptions.Builder().duration(400L).build()
                    )
                }
            }
        }
    }

    private fun fitCameraToRoute() {
        val rideLineOverlay = getScaleBarComponent()
        val items = rideLineOverlay?.items?.toList()

        // With no points on the overlay the camera is left as it is.
        if (items.isNullOrEmpty()) {
            return
        }

        if (mapboxMap != null) {
            val cameraOptions = CameraOptions.Builder().build()
            // Computes a camera that frames all overlay points with 48 px padding on every side,
            // then animates to it in the result callback.
            mapboxMap?.cameraForCoordinates(
                GeoUtils.locationsToPoints(items),
                cameraOptions,
                EdgeInsets(48.0, 48.0, 48.0, 48.0),
                null,
                null
            ) { options ->
                mapboxMap?.easeTo(options)
            }
        }
    }

    private fun showLocations(locations: ArrayList<Location>) {
        binding?.isLoading = false

        // With no recorded points, the device's current position is geocoded instead. If no
        // position is known, locationName becomes null. If a position is known but has no
        // locality, the click-to-set prompt is shown.
        if (locations.isEmpty()) {
            binding?.apply {
                val currentLocation = LocationTracking.currentLocation()
                val addresses =
                    currentLocation?.let { getAddresses(it.latitude, currentLocation.longitude) }
                // Without a known position no location name is shown
                locationName =
                    if (addresses != null && addresses.getOrNull(0)?.locality != null) addresses.getOrNull(0)?.locality
                    else if (currentLocation != null) context?.getString(R.string.click_to_set_location)
                    else null
            }
        } else {
            binding?.apply {
                val addresses =
                    getAddresses(locations.first().lat, locations.first().lon)
                locationName =
                    if (addresses != null && addresses.getOrNull(0)?.locality != null) addresses.getOrNull(0)?.locality
                    else context?.getString(R.string.click_to_set_location)
            }
        }
        // The field is replaced only after the name lookup, and then the map is rebuilt from it.
        this@RideSummaryFragment.locations = locations
        // The map is only redrawn for rides longer than 100 in distanceTraveled. For example, 80
        // keeps the current map, while 150 rebuilds it.
        if (ride != null && isInitialized() && ride?.distanceTraveled!! > 100)
            refreshRecap()
    }

    private fun updateMapContent() {
        // Clearing first keeps points from an earlier ride or update from staying on the map.
        getScaleBarComponent()?.resetData()

        // Without ride points, the map shows a single point at the current device position, if one
        // is known.
        if (locations.isEmpty()) {
            LocationTracking.currentLocation()?.let {
                val loc = Location(lat = it.latitude, lon = it.longitude)
                getScaleBarComponent()?.bindItem(loc)
            }

        } else {
            getScaleBarComponent()?.addAll2(this.locations)
        }

        fitCameraToRoute()
    }

    private fun observeViewModel() {
        viewModel.apply {
            ride.observe(
                viewLifecycleOwner
            ) {
                // While paused the value is stored even when it is null, and drawing waits for
                // onResume. While resumed a null ride is ignored.
                if (paused) {
                    hasPendingUpdate = true
                    this@RideSummaryFragment.ride = it
                } else if (it != null) {
                    this@RideSummaryFragment.ride = it
                    bindRide(it)
                }
            }
            locations
                .observe(
                    viewLifecycleOwner
                ) { locations ->
                    if (paused) {
                        hasPendingUpdate = true
                        this@RideSummaryFragment.locations = locations
                    } else {
                        showLocations(locations)
                    }
                }
        }
    }

    /**
     * Reverse-geocodes at most one address. Any IOException ends in null, and only one with the
     * message "grpc failed" is logged.
     */
    private fun getAddresses(latitude: Double, longitude: Double): ArrayList<Address>? {
        try {
            val geocoder = Geocoder(requireContext())
            return geocoder.getFromLocation(latitude, longitude, 1) as ArrayList<Address>?
        } catch (e: IOException) {
            if (e.message == "grpc failed") {
                Logger.d(e)
            }
        }

        return null
    }

    private fun bindRide(ride: Ride) {
        // Once the view model reports the ride as saved, the loading state set by a title save
        // ends and the edit listener gets the ride id.
        var saved: Boolean = viewModel.isRideSaved
        if (saved) {
            binding?.isLoading = false
            editListener?.onRideSaved(ride.id)
        }
        binding?.apply {
            rideTitle.setHintTextColor(
                ColorUtils.setAlphaComponent(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    ), 150
                )
            )
            // The built name is used only as the hint. A stored non-blank name replaces the shown
            // text.
            val rideName = RideService2().buildRideName(ride)
            rideTitle.hint =
                AppHelper.getTranslatedString(rideName, requireContext())
            if (!ride.name.isNullOrBlank()) {
                rideTitle.setText(ride.name)
            }
            // The rating view is shown only for rides under 100 in distanceTraveled.
            binding?.displayRating = ride.distanceTraveled < 100

            // Both values span the start to end dates: one in whole seconds, for comparison with
            // activeTime, and one in milliseconds, for display.
            val rideDuration = Seconds.secondsBetween(
                DateTime(ride.startDate),
                DateTime(ride.endDate)
            )
            val movingDuration = Duration(
                DateTime(ride.startDate),
                DateTime(ride.endDate)
            )

            // If the ride stopped for less than three seconds in total, the full elapsed time is
            // shown, otherwise only activeTime. For example, with 600 s elapsed, an activeTime of
            // 598 leaves 2 s stopped, so 600 s is shown. An activeTime of 500 leaves 100 s
            // stopped, so 500 s is shown. Without activeTime the duration keeps its earlier value.
            ride.activeTime?.let {
                val stoppedDuration = rideDuration.minus(it)
                if (stoppedDuration.isLessThan(Seconds.THREE)) {
                    duration = AppHelper.formatDuration(movingDuration.millis)
                } else {
                    this.duration = AppHelper.formatDuration((it * 1000).toLong())
                }
            }
            maxSpeed = (ride.distanceTraveled / 1000).toString()
            rating = ride.rating ?: 0

            ride.startDate?.let { startDate ->
                if (arguments != null && requireArguments().getBoolean("EDIT_TITLE")) {
                    val formattedStartDate = AppHelper.formatDate(
                        requireContext(),
                        R.string.date_format_long,
                        startDate
                    )
                    val formattedEndDate =
                        ride.endDate?.let {
                            AppHelper.formatDate(
                                requireContext(),
                                R.string.time_format,
                                it
                            )
                        }

                    rideDate.text = "$formattedStartDate-$formattedEndDate"

                } else {
                    rideDate.text = AppHelper.formatDates(
                        requireContext(),
                        R.string.date_time_formats,
                        R.string.time_format,
                        startDate
                    )
                }


            }
        }
    }

    /**
     * Only a changed rating is saved and logged. The event logs 1 if the ride's rating is null.
     */
    override fun onRatingChanged(rating: Int) {
        binding?.apply {
            if (this.rating != rating) {
                this.rating = rating
                ride?.rating = this.rating
                viewModel.saveRide(ride)

                ride?.let {
                    Analytics.logEvent(
                        AnalyticsEvent.PAAG_RIDE_RATED,
                        mapOf(
                            "user_id" to it.userId,
                            "rating" to (it.rating ?: 1)
                        )
                    )
                }
            }
        }
    }

    override fun onCancelled() {
    }

    override fun onOpenDetails() {
        ride?.let {
            LevelUtil.openLevel(
                requireActivity(),
                RideDetailFragment.newInstance(it.id, RideFragmentType.GalvoNor),
                "com.privalio.component.ride.fragment.RideDetailsFragment"
            )
        }
    }


    /**
     * Deletion requests the delete from the view model, logs it for the current user, hides the
     * overlay card and leaves the screen.
     */
    override fun onDeleteRide() {
        binding?.let { bindingValue ->
            viewModel.requestRideDeletion()
            AppStore.instance().state().userState().currentUser()?.let {
                Analytics.logEvent(
                    AnalyticsEvent.PAAG_RIDE_DELETED,
                    mapOf("user_id" to it.id)
                )
            }
            ContactDialog().hide(requireContext(), bindingValue.recapOverlay.card)
            bindingValue.isOverlayVisible = false

            activity?.supportFragmentManager?.let { manager ->
                manager.popBackStack()

                // In edit-title mode a second entry is popped from the back stack as well.
                if (arguments != null && arguments?.getBoolean("EDIT_TITLE") == true) {
                    manager.popBackStack()
                }
            }
            // The close listener is only told when a fragment type came in through the arguments.
            fragmentType?.let { closeListener?.onRideClosed(it) }
        }
    }

    override fun showRecapLoading() {
        ContactDialog().show(requireContext(), binding?.recapOverlay?.card)
        binding?.isOverlayVisible = true
    }

    override fun hideRecapLoading() {
        ContactDialog().hide(requireContext(), binding?.recapOverlay?.card)
        binding?.isOverlayVisible = false
    }

    /**
     * Commits the typed title only when it differs from the ride's name, informs the edit listener
     * of the new name, then always pops the back stack.
     */
    override fun onTitleCommitted() {
        val t = binding?.rideTitle?.text.toString()
        if (ride?.name != t) {
            ride?.name = t
            viewModel.saveRide(ride)
            editListener?.onRideRenamed(t)
        }

        requireActivity().supportFragmentManager.popBackStack()

    }

    /**
     * Clearing focus here also triggers the focus listener from setupFocusListener when the title
     * had focus.
     */
    private fun hideKeyboard3() {
        activity?.let { KeyboardUtils.hideKeyboard(it) }
        binding?.apply {
            this.rideTitle?.clearFocus()
        }
    }

    companion object Factory {
        /**
         * These live in the companion object, so they are shared by every instance of this
         * fragment and stay set until replaced.
         */
        private var editListener: RideEditListener? = null
        private var closeListener: RideCloseListener? = null

        /**
         * editTitle defaults to true, so callers that omit it get the edit-title layout and the
         * double back-stack pop on deletion.
         */
        fun newInstance(rideId: Int, fragmentType: RideFragmentType, editTitle: Boolean = true): RideSummaryFragment {
            return RideSummaryFragment().apply {
                arguments = Bundle().apply {
                    putInt("SUMMARY_RIDE_ID", rideId)
                    putString("FRAGMENT_TYPE", fragmentType.toString())
                    putBoolean("EDIT_TITLE", editTitle)
                }
            }
        }

        fun setCloseListener(listener: RideCloseListener?) {
            closeListener = listener
        }

        fun setEditListener(listener: RideEditListener?) {
            editListener = listener
        }
    }
}
