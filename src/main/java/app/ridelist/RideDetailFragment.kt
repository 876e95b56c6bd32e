package app.ridelist

import analytics.Analytics
import analytics.AnalyticsEvent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import base.LoadingListener
import com.mapbox.maps.plugin.animation.MapAnimationOptions as AnimationOptions
import camera.moveCamera
import com.privalio.R
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.data.Location
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.service.RideService2
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import databinding.RideDetailBinding
import geocode.GeocodeContext
import app.level.LevelUtil
import listener.RideActionListener
import listener.TitleListener
import location.LocationTracking
import app.map.BaseMapFragment
import org.joda.time.DateTime
import org.joda.time.Seconds
import ride.RideFragmentType
import app.galvonor.RideSummaryFragment
import galvonor.RideWarningFragment
import app.subscription.AppHelper
import subscription.ErrorMaskUtils
import app.subscription.GeoUtils
import app.ui.BikeCallback
import app.util.ContactDialog
import app.ride.RideDetailsViewModel

/**
 * Fragment showing the details of a ride
 */
class RideDetailFragment : BaseMapFragment<Any?>(), RideActionListener, TitleListener, LoadingListener, BikeCallback {

    /**
     * Null until onCreateView inflates the layout. Every view update goes through binding?., so
     * calls made before then change nothing.
     */
    private var binding: RideDetailBinding? = null
    private val viewModel: RideDetailsViewModel by viewModels()
    /**
     * The latest ride from the view model. While the fragment is stopped it is only stored here,
     * and onStart binds it later.
     */
    private var ride: Ride? = null
    /**
     * Set from the bike features: false only when nonConnected is exactly true. A null features
     * value leaves it unchanged. onCancelled uses it to pick the contact message.
     */
    private var connected: Boolean = false
    /**
     * Set when ride or location data arrives while paused. onStart clears it and replays
     * showLocations, bindRide and updateOwnership once.
     */
    private var pendingUpdate: Boolean = false
    /**
     * Starts empty and is only ever replaced by a non-null list in this class, because
     * onLocationsChanged falls back to the current list on null. The non-null assertions elsewhere
     * rely on this.
     */
    private var locations: ArrayList<Location>? = arrayListOf()
    /**
     * True from creation until onStart, and again after onStop. While true, the observer handlers
     * store incoming data instead of drawing it.
     */
    private var paused = true
    /**
     * Parsed from the arguments in onViewCreated. onCancelled opens the summary only when it is
     * set.
     */
    private var fragmentType: RideFragmentType? = null

    companion object {

        /**
         * Stores the ride id and the enum's string form under keys that onViewCreated and onResume
         * read back, so the key strings must stay identical in all three places.
         */
        fun newInstance(rideId: Int, fragmentType: RideFragmentType): RideDetailFragment {
            val fragment = RideDetailFragment()
            val args = bundleOf("DETAILS_RIDE_ID" to rideId, "FRAGMENT_TYPE" to fragmentType.toString())
            fragment.arguments = args
            return fragment
        }

        /**
         * Collects the stored locations whose id equals the clicked id and acts on the first one.
         * A null id or no match moves nothing.
         */
        private fun moveCameraToLocation(fragment: RideDetailFragment, s: String?) {
            val list = arrayListOf<Location>()
            for (location in fragment.locations!!) {
                if (location.id != null && location.id == s) {
                    list.add(location)
                }
            }
            // getOrNull(0) turns "no match" into a no-op instead of an exception.
            val location = list.getOrNull(0)
            location?.let { loc ->
                fragment.getZoomComponent()?.setLocation(loc)

                fragment.getMapboxMap()?.let { map ->
                    val cameraOptions = CameraOptions.Builder().center(Point.fromLngLat(loc.lon, loc.lat)).build()
                    // Only the centre is set in the options, and the move is animated over 400 ms.
                    map.moveCamera(cameraOptions, AnimationOptions.Builder().duration(400).build())
                }
            }
        }

        /**
         * Serves as the callback target of cameraForCoordinates in fitCameraToRoute. Without a map
         * nothing moves.
         */
        private fun applyCameraOptions(fragment: RideDetailFragment, cameraOptions: CameraOptions) {
            fragment.getMapboxMap()?.let { map ->
                map.moveCamera(cameraOptions)
            }
        }

        /**
         * While paused, the ride is stored even when null and marked pending. While running, a
         * null ride is ignored and a non-null one is bound at once, together with the edit
         * button's alpha.
         */
        private fun onRideChanged(fragment: RideDetailFragment, ride: Ride?) {
            if (fragment.paused) {
                fragment.pendingUpdate = true
                fragment.ride = ride
            } else if (ride != null) {
                fragment.ride = ride
                fragment.bindRide()
                fragment.updateOwnership()
            }
        }

        private fun onBikeFeaturesChanged(fragment: RideDetailFragment, bikeFeatures: BikeFeatures?) {
            if (bikeFeatures != null) {
                // Example: nonConnected null or false gives connected = true; only true gives
                // false.
                fragment.connected = bikeFeatures.nonConnected != true
            }
        }

        /**
         * Follows the same deferral as onRideChanged, but while stopped a null list keeps the
         * stored one.
         */
        private fun onLocationsChanged(fragment: RideDetailFragment, value: ArrayList<Location>?) {
            if (fragment.paused) {
                fragment.pendingUpdate = true
                // Falling back to the stored list keeps the field non-null for the assertion in
                // onStart.
                fragment.locations = value ?: fragment.locations
            } else if (value != null) {
                // showLocations also assigns the field, so the running path stores the list as
                // well.
                fragment.showLocations(value)
            }
        }

        private fun onLocationNameChanged(fragment: RideDetailFragment, value: String) {
            // Fed by the locality observer that showLocations registers.
            fragment.binding?.setLocality(value)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RideDetailBinding.inflate(inflater, container, false)
        // Passes the root and the activity to LevelUtil.setupLevel.
        binding?.root?.let { LevelUtil.setupLevel(it, requireActivity()) }

        val mapboxMap = binding?.mapView?.getMapboxMap()
        setMapboxMap(mapboxMap)
        // Subscribes this fragment to the map's loaded notification.
        getMapboxMap()?.subscribeMapLoaded(this)

        return binding?.root
    }

    override fun onLocationSelected(rideId: Int) {
        // The ride itself arrives later through the ride observer, not as a return value.
        viewModel.showRide(rideId, true)
    }

    override fun onMapReady() {
        showRouteOnMap()
    }

    /**
     * Turns the compass on, redraws the route and makes scale-bar clicks recentre the map on the
     * location with the clicked id. It runs on map ready and from showLocations for rides of more
     * than 100 distance units.
     */
    private fun showRouteOnMap() {
        setCompassVisible(true)
        loadInitialLocation()
        getScaleBarComponent()?.setClickListener {
            moveCameraToLocation(this, it)
        }
    }

    /**
     * Draws the ride's locations, or the last known position when there are none, and fits the camera to them.
     */
    private fun loadInitialLocation() {
        // Clearing first keeps repeated calls from stacking points.
        getScaleBarComponent()?.clear()
        // With no ride locations, the device's last known position, if there is one, is drawn as a
        // single point.
        if (locations!!.isEmpty()) {
            val location = LocationTracking.lastLocation()?.let {
                Location(lat = it.latitude, lon = it.longitude)
            }
            if (location != null) {
                getScaleBarComponent()?.addLocation(location)
            }
        } else {
            getScaleBarComponent()?.addLocations(locations!!)
        }
        // Runs even when nothing was added; it then fits to whatever items the component holds.
        fitCameraToRoute()
    }

    override fun onResume() {
        super.onResume()
        val args = arguments
        // Reads the ride id from the arguments on every resume. A missing bundle passes null.
        viewModel.trackRideAge(args?.getInt("DETAILS_RIDE_ID"))
    }

    override fun onStart() {
        super.onStart()
        // Clearing paused first lets later observer calls act directly. Resetting pendingUpdate
        // first makes the replay run only once.
        paused = false
        if (pendingUpdate) {
            pendingUpdate = false
            // This is the list that onLocationsChanged stored while paused.
            showLocations(locations!!)
            bindRide()
            updateOwnership()
        }
    }

    override fun onStop() {
        super.onStop()
        // From here on, observer updates are deferred until the next onStart.
        paused = true
    }

    /**
     *  Resolves the place name of the ride and draws the route once the map is ready.
     */
    private fun showLocations(list: ArrayList<Location>) {
        val geocodeContext = GeocodeContext(requireContext())
        // A placeholder locality stays visible until reverse geocoding reports back through
        // viewModel.locality.
        binding?.setLocality(getString(R.string.ride_locality_pending))

        viewModel.locality.observe(viewLifecycleOwner) {
            onLocationNameChanged(this, it)
        }

        when {
            // An empty list geocodes the device's last known position; if that is null too, the
            // placeholder remains. Otherwise the first ride point is geocoded.
            list.isEmpty() -> {
                LocationTracking.lastLocation()?.let {
                    viewModel.reverseGeocode(geocodeContext, it.latitude, it.longitude)
                }
            }
            else -> viewModel.reverseGeocode(geocodeContext, list.first().lat, list.first().lon)
        }

            // The field is set before the redraw below, so showRouteOnMap draws this list.
            locations = list

        ride?.let {
            // The route is redrawn only when the map is initialized and the ride exceeds 100
            // units. The same 100 threshold marks short rides in bindRide, onWarningClicked and
            // updateErrorText.
            if (isInitialized() && it.distanceTraveled > 100)
                showRouteOnMap()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        val rideId = args?.getInt("DETAILS_RIDE_ID")
        // valueOf expects the string that newInstance stored.
        fragmentType = args?.getString("FRAGMENT_TYPE")?.let { RideFragmentType.valueOf(it) }
        viewModel.showRide(rideId)
        binding?.let {
            it.setListener(this)
            it.infoLayout.setListener(this)
            RideSummaryFragment.setEditListener(this)
            setMapView(it.mapView)
            // Starts as not short; bindRide recomputes this when the ride arrives.
            it.setShortRide(false)
            it.header.setListener(this)
            it.header.setTitle("")
            it.header.setActionText(context?.getString(R.string.ride_edit))
        }
        observeViewModel()
    }

    private fun observeViewModel() {
        // Every observer goes through a companion handler, so each respects the paused flag.
        viewModel.ride.observe(viewLifecycleOwner) { onRideChanged(this, it) }
        viewModel.features.observe(viewLifecycleOwner) { onBikeFeaturesChanged(this, it) }
        observeLocations()
    }

    private fun observeLocations() {
        viewModel.locations.observe(viewLifecycleOwner) { onLocationsChanged(this, it) }
    }

    override fun onDeleteRide() {
        binding?.let {
            // Only shows the unowned-contact dialog, anchored on the info button.
            ContactDialog().showUnownedContact(requireContext(), it.infoLayout.infoButton)
        }
    }

    /**
     * Fills in the name, warning, dates, duration, speed and distance. Without both a binding and
     * a ride it does nothing.
     */
    private fun bindRide() {
        binding?.let { binding ->
            ride?.let {
                // An unnamed ride gets a name built by RideService2, which is then passed through
                // translation.
                val rideName = if (it.name == null) {
                    val generatedName = RideService2().buildRideName(it)
                    AppHelper.getTranslatedString(generatedName, requireContext())
                } else it.name
                binding.setRideName(rideName)
                // Example: 99.5 counts as short; 100 does not.
                binding.setShortRide(it.distanceTraveled < 100)
                // A long ride shows the warning only when its mask decodes to a non-empty code
                // list. A short ride always shows it.
                if (!binding.getShortRide()) {
                    val errorMask = it.errorMask
                    if (errorMask != null) {
                        val errorCodes = ErrorMaskUtils.errorCodes(errorMask)
                        if (errorCodes != null && !errorCodes.isEmpty()) {
                            binding.setShowWarning(true)
                            updateErrorText()
                        }
                    }
                } else {
                    binding.setShowWarning(true)
                    updateErrorText()
                }

                val startDate = it.startDate
                if (startDate != null) {
                    val startStr = AppHelper.formatDate(requireContext(), R.string.date_format_ride_start, startDate)
                    val endDate = if (it.endDate != null) AppHelper.formatDate(requireContext(), R.string.time_format_ride_end, it.endDate!!) else null
                    // Example: the start text, a hyphen, then the end time. Without an end date
                    // only the start text is shown.
                    val datesContent = if (endDate != null) "$startStr-$endDate" else startStr
                    binding.dateText.setText(datesContent)
                }

                // Joda treats a null instant as the current time, so a missing end date measures
                // up to now.
                val duration = Seconds.secondsBetween(DateTime(it.startDate), DateTime(it.endDate))
                // Seconds times 1000 gives milliseconds; for example, 90 s becomes 90000.
                binding.setDuration(AppHelper.formatDuration((duration.seconds * 1000).toLong()))
                binding.setAverageSpeed(it.averageSpeed.toString())
                // The distance is divided by 1000 before rounding to two decimals.
                binding.setDistance(AppHelper.roundTwoDecimals(it.distanceTraveled / 1000).toString())
                binding.setDistancePercentage(null)
            }
        }
    }

    /**
     * A user whose id differs from the ride's userId gets the contact message chosen by connected,
     * plus the owner-contact dialog. Otherwise an analytics event is sent and the summary editor
     * opens.
     */
    override fun onCancelled() {
        binding?.let {
            if (viewModel.user?.id != ride?.userId) {
                it.setContactMessage(if (connected) getString(R.string.ride_contact_owner_connected) else getString(R.string.ride_contact_owner))
                ContactDialog().showOwnerContact(requireContext(), it.infoLayout.infoButton)
                return
            }
            Analytics.track(AnalyticsEvent.EDITING_RIDE)
            fragmentType?.let { pair ->
                ride?.let {
                    // Needs both fragmentType and ride; when either is missing, only the analytics
                    // event is sent.
                    LevelUtil.openLevel(requireActivity(), RideSummaryFragment.newInstance(it.id, pair), "com.privalio.component.phoneasgps.fragment.RideSummaryFragment")
                }
            }
        }
    }

    /**
     * Dims the header action to 0.4 alpha when the current user's id differs from the ride's
     * userId, and restores full alpha otherwise.
     */
    private fun updateOwnership() {
        binding?.let {
            val user = viewModel.user
            if (user?.id != ride?.userId) {
                it.header.actionButton.setAlpha(0.4f)
            } else {
                it.header.actionButton.setAlpha(1f)
            }
        }
    }

    /**
     * Traced through the conditions below: every long ride opens the warning screen. A short ride
     * opens it only when it has a mask whose codes are null or non-empty. A short ride with a null
     * mask, or with an empty code list, opens nothing.
     */
    override fun onWarningClicked() {
        ride?.let { ride ->
            val validErrors = if (ride.distanceTraveled < 100) {
                ride.errorMask?.let {
                    val errorCodes = ErrorMaskUtils.errorCodes(it)
                    errorCodes != null && errorCodes.isEmpty()
                } ?: false
            } else {
                false
            }
            if (!validErrors && (!(ride.distanceTraveled < 100) || ride.errorMask != null)) {
                activity?.let { it1 -> LevelUtil.openLevel(it1, RideWarningFragment.newInstance(false, ride.id), "com.privalio.component.phoneasgps.fragment.RideWarningFragment") }
            }
        }
    }

    /**
     * Chooses the warning text. Short-ride cases are checked first, and within each group code 3
     * wins over 1, and 1 over 2.
     */
    private fun updateErrorText() {
        val ride = ride ?: return
        val binding = binding ?: return
        val shortRide = ride.distanceTraveled < 100
        val infoText = binding.warningLayout.warningText
        val errorMask = ride.errorMask
        val list = errorMask?.let { ErrorMaskUtils.errorCodes(it) }
        infoText.setText(
            when {
                // Example: a short ride with a null mask gets the plain text, with no underlined
                // part.
                shortRide && (errorMask == null || list?.isEmpty() == true) ->
                    getString(R.string.ride_warning_short)
                shortRide && list?.contains(3) == true ->
                    appendUnderlined(getString(R.string.ride_warning_short_incomplete))
                shortRide && list?.contains(1) == true ->
                    appendUnderlined(getString(R.string.ride_warning_short_no_location))
                shortRide && list?.contains(2) == true ->
                    appendUnderlined(getString(R.string.ride_warning_short_no_bike))
                // Example: a long ride with codes [1, 2] gets the no-location text, because 3 is
                // absent and 1 is checked before 2. Any other case falls back to the incomplete
                // text.
                list?.contains(3) == true -> appendUnderlined(getString(R.string.ride_warning_incomplete))
                list?.contains(1) == true -> appendUnderlined(getString(R.string.ride_warning_no_location))
                list?.contains(2) == true -> appendUnderlined(getString(R.string.ride_warning_no_bike))
                else -> appendUnderlined(getString(R.string.ride_warning_incomplete))
            }
        )
    }

    override fun onNameChanged(newName: String) {
        binding?.setRideName(newName)
    }

    /**
     * Joins s, a space and the "more" text, underlining only the "more" part. Example: with s of
     * length 10 and "more" of length 4, the span runs from 11 to an exclusive 15.
     */
    private fun appendUnderlined(s: String): SpannableString {
        val str = getString(R.string.ride_warning_more)
        val sp = SpannableString("$s $str")
        sp.setSpan(UnderlineSpan(), s.length + 1, s.length + str.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sp
    }

    override fun onTitleCommitted() {
        // Pops the activity's back stack.
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun hideRecapLoading() {

    }

    /**
     * Fits the camera to the scale-bar component's items with an inset of 48 on every side. The
     * computed options are applied asynchronously in the callback through applyCameraOptions.
     */
    private fun fitCameraToRoute() {
        /* Use EdgeInsets to add margins (padding) to the map while focusing on the provided coordinates */
        getScaleBarComponent()?.items?.let {
            // toList takes a fresh copy of the items before they are converted to points.
            it.toList().let { locations ->
                getMapboxMap()?.let { map ->
                    val coords = GeoUtils.locationsToPoints(locations)
                    map.cameraForCoordinates(coords, CameraOptions.Builder().build(),
                            EdgeInsets(48.0, 48.0, 48.0, 48.0), null, null) { cameraOpts ->
                        applyCameraOptions(this, cameraOpts)
                    }

                }
            }
        }
    }
}
