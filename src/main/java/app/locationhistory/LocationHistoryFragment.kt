/*
 * Shows a bike's location history on a map and stacks prompt and info cards over it in the
 * R.id.v_cont_map container. A FilterPresenter delivers locations, dealers and geofences. Each
 * list is stored for later lookups and handed to a map layer component, whose click listeners lead
 * to selection, dealer focus or geofence prompts. Setup order: onCreate registers a back-stack
 * listener and dispatches a RefreshEvent, onCreateView reads the arguments and subscribes to map
 * loading, onViewCreated attaches the presenter, and onMapReady shows the first prompts and binds
 * the click listeners. selectedDate is shared state: it decides how refreshMap clears layers and
 * whether the last location is shown.
 */
package app.locationhistory

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import camera.MapCameraUtils
import com.privalio.R
import com.privalio.component.history.cards.DealerInfoFragment
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.Geofence
import com.privalio.ctkit.sdk.data.Location
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import databinding.LocationHistoryBinding
import app.action.RefreshEvent
import filter.FilterType
import app.filter.FilterPresenter
import app.geo.GeoUtils
import app.geofence.ui2.GeofenceDestination
import app.subscription.AppHelper
import java.util.Date
import app.level.LevelUtil
import app.map.BaseMapFragment
import prefs.PreferencesProvider
import prompts.ActionPromptFragment
import prompts.LocationPermissionFragment
import prompts.TrackingWelcomeFragment
import prompts.WelcomePagesFragment
import app.range.model.RangeModel
import store.AppStore
import app.ui.BikeCallback
import app.util.ContactDialog
import views.FiltersView

class LocationHistoryFragment : BaseMapFragment<Any>(),
    FiltersView,
    FragmentManager.OnBackStackChangedListener,
    BikeCallback {

    private var binding: LocationHistoryBinding? = null
    private var tracker: FilterPresenter? = null
    private var highlightDealer = false

    private var locations = emptyList<Location>()
    /**
     * Read once from the store when the fragment is constructed; nothing here updates it later.
     */
    private var bike = AppStore.instance.appState.bikeState.selectedBike
    private var dealers = emptyList<Dealer>()
    private var geofences = emptyList<Geofence>()
    /**
     * Starts at the current time, so the first refreshMap counts as today and shows the last
     * location.
     */
    private var selectedDate: Date = Date()

    companion object {
        fun newInstance(
            fromTs: Boolean = false,
            highlightDealer: Boolean = false,
        ): LocationHistoryFragment {
            val fragment = LocationHistoryFragment()
            val b = Bundle()
            b.putBoolean("FROM_TS", fromTs)
            b.putBoolean("HIGHLIGHT_DEALER", highlightDealer)
            fragment.arguments = b
            return fragment
        }
    }

    private fun onRefresh() = refreshMap()

    private fun onDealerSelected(marker: Int?) {
        // A null marker matches no dealer; otherwise the first dealer with that id is focused.
        dealers.filter { marker != null && it.id == marker }.firstOrNull()?.let {
            focusDealer(it)
        }
    }

    private fun onGeofenceSelected(geofenceId: Int?) {
        geofenceId?.let {
            // If an action prompt is on top, the back stack is popped down to and including the
            // cards entry (1 is POP_BACK_STACK_INCLUSIVE), so the new prompt replaces it.
            if (requireActivity().supportFragmentManager.findFragmentById(R.id.v_cont_map) is ActionPromptFragment) {
                requireActivity().supportFragmentManager
                    .popBackStack("com.privalio.component.history.cards", 1)
            }
            // An unknown geofence id puts an empty name into the message.
            val geofenceName = geofences.filter { geofenceId == it.id }.firstOrNull()?.name
            val message = String.format(
                getString(R.string.condition_message),
                geofenceName ?: ""
            )
            showFragment(
                ActionPromptFragment.create(
                    message,
                    getString(R.string.condition_button)
                ) {
                    openGeofencesMap(geofenceId)
                }, "com.privalio.component.history.cards"
            )
        }
    }

    private fun openGeofencesMap(geofenceId: Int?) {
        LevelUtil.openLevel(
            requireActivity(),
            GeofenceDestination.create(geofenceId),
            "com.privalio.GeofencesMapFragment"
        )
    }

    private fun setMapVisibility(visible: Boolean) {
        AppHelper.applyMapSettings(mapView, visible)
        // The fake background is shown and hidden together with the map.
        binding?.ivFakeBg?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The defaults depend on selectedDate. For today or later, clearLayers is false and
     * showLastLocation is true; for a past date, the values swap. The attribution layer is visible
     * only when showLastLocation is true. The last location is redrawn only for today or later, whatever the
     * arguments.
     */
    private fun refreshMap(clearLayers: Boolean = !GeoUtils.isTodayOrLater(selectedDate),showLastLocation: Boolean = GeoUtils.isTodayOrLater(selectedDate),) {
        // Both components are reset before anything is drawn again, so the previous last-location
        // marker never remains.
        getAttributionComponent()?.resetData()
        getLocationPuckComponent()?.resetData()
        getAttributionComponent()?.setVisible(showLastLocation)
        if (GeoUtils.isTodayOrLater(selectedDate)) {
            bike?.lastLocation?.let {
                getAttributionComponent()?.renderComponent(it)
            }
        }
    }

    private fun showPermissionPrompt() {
        ContactDialog().showIn(
            requireActivity(),
            R.id.v_cont_map,
            LocationPermissionFragment.newInstance(),
            "com.privalio.component.history.cards"
        )
    }

    /**
     * True when the last location's date is today or later. False when there is no bike, last
     * location or date.
     */
    private val isRecentLocation: Boolean
        get() = bike?.lastLocation?.date?.let { it -> GeoUtils.isTodayOrLater(it) } == true

    /**
     * The camera centres on the dealer at zoom 12 only when the dealer has a location and the map
     * exists. The card then toggles: if a dealer info card is already on top, the selection is
     * cleared and the card popped; otherwise a card opens.
     */
    private fun focusDealer(dealer: Dealer) {
        dealer.location?.let {
            mapboxMap?.let { mapboxMap ->
                val cameraOptions = CameraOptions.Builder()
                    .zoom(12.0)
                    .center(Point.fromLngLat(it.lon, it.lat))
                    .build()
                MapCameraUtils.applyCameraOptions(mapboxMap, cameraOptions)
            }
        }
        if (requireActivity().supportFragmentManager.findFragmentById(R.id.v_cont_map) is DealerInfoFragment) {
            historyLayerComponent?.clearSelection()
            requireActivity().supportFragmentManager.popBackStack()
        } else {
            showFragment(DealerInfoFragment.create(dealer, true, true), "com.privalio.component.history.cards")
        }
    }

    private fun showRangeFilter() {
        showHistoryFilter(FilterType.RANGE)
    }

    override fun showHistoryFilter(filterType: FilterType) {
        val title: String
        // The ROUTE title is formatted with the bike name, or "" without a bike.
        when (filterType) {
            FilterType.DEALER -> title = getString(R.string.view_stores)
            FilterType.RANGE -> title = getString(R.string.expand_circle)
            FilterType.GEOFENCE -> title = getString(R.string.view_geofences)
            FilterType.ROUTE ->  title = String.format(getString(R.string.show_vehicules_locations),
                bike?.name ?: "")
        }
        val hintText = getString(R.string.enable_location)
        // Every filter type opens the same kind of prompt with the enable-location hint; its
        // button leads to the permission prompt.
        configureLocationPrompt(title, hintText)
    }

    override fun showTrackingWelcome() {
        showFragment(TrackingWelcomeFragment.newInstance(), "com.privalio.component.history.cards")
    }

    private fun configureLocationPrompt(title: String, actionTitle: String) {
        showFragment(
            ActionPromptFragment.create(
                title,
                actionTitle
            ) {
                showPermissionPrompt()
            },
            "com.privalio.component.history.cards"
        )
    }

    /**
     * First the summary and map are drawn. Then exactly one path follows: the dealer filter when
     * highlighting was requested, welcome pages until they are marked seen, or a permission prompt
     * when the last location is not from today or later.
     */
    private fun showInitialPrompts() {
        refreshLocationSummary()
        refreshMap()
        if (highlightDealer)
            tracker?.applyFilters(listOf(FilterType.DEALER))
        else {
            if (!PreferencesProvider.getPreferences(requireContext())
                    .getBoolean("hasSeenLocationWelcomePages", false)
            ) {
                showFragment(WelcomePagesFragment.newInstance(), "com.privalio.component.history.cards")
            } else if (!isRecentLocation) showFragment(
                LocationPermissionFragment.newInstance(),
                "com.privalio.component.history.cards"
            )
        }
    }

    private fun bindPresenterCallbacks() {
        // Connects the three map layers to dealer focus, geofence prompts and location selection.
        historyLayerComponent?.setClickListener { marker: Int? ->
            onDealerSelected(marker)
        }
        getLayerComponent()?.setClickListener { id: Int? ->
            onGeofenceSelected(id)
        }
        gestureComponent?.setClickListener { locationId: String ->
            selectLocation(
                locationId
            )
        }
        // Once gestures are ready the map is redrawn with the date-based defaults.
        gestureComponent?.setReadyAction { onRefresh() }
    }

    private fun selectLocation(locationId: String) {
        if (locationId == bike?.lastLocation?.id)
            return //don't select the current location again
        // Clears layers and hides the last-location layer so only the chosen point stands out. An
        // id missing from locations still gets highlighted, but the camera stays put.
        refreshMap(true, false)
        gestureComponent?.setSelectedLocation(locationId)
        mapboxMap?.let { mapboxMap ->
            locations.firstOrNull { it.id == locationId }?.let { location ->
                val cameraState = mapboxMap.cameraState
                // The camera keeps its current zoom while moving to the location.
                AppHelper.moveTo(mapboxMap, location, cameraState.zoom)
            }
        }
    }

    override fun onBackStackChanged() {
        // The listener sits on the activity's fragment manager, so it can fire while this fragment
        // is not added.
        if (isAdded) {
            val fragment = requireActivity().supportFragmentManager.findFragmentById(R.id.v_cont_map)
            // The map stays visible under a tracking welcome, an action prompt or an empty
            // container; any other card hides it.
            setMapVisibility(
                fragment is TrackingWelcomeFragment ||
                        fragment is ActionPromptFragment || fragment == null
            )
            // Selection is cleared only when every card is gone.
            if (fragment == null) {
                historyLayerComponent?.clearSelection()
            }
        }
    }

    override fun onPromptRequested() {
        showFragment(LocationPermissionFragment.newInstance(), "com.privalio.component.history.cards")
    }

    override fun onRangeChanged(radius: Int) {
        bike?.lastLocation?.let {
            // The radius is multiplied by 1000 (5 gives 5000). The range model's callback reopens
            // the range filter prompt.
            tapComponent?.bindItem(RangeModel(it, radius * 1000) {
                showRangeFilter()
            })
        }
    }


    override fun onGeofencesLoaded(geofences: List<Geofence>) {
        this.geofences = geofences
        // The stored list lets onGeofenceSelected look up names by id.
        getLayerComponent()?.addAll2(geofences)
    }

    override fun onRetryRequested() {
        reloadLocations()
    }

    /** Loads the map again with the filters that are on (the bike travels as the page). */
    private fun reloadLocations() {
        // With no bike the presenter receives id 0.
        tracker?.applyFilters(AppStore.instance.appState.vehicleState.enabledFilters, bike?.id ?: 0, selectedDate)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered on the activity's manager here and removed in onDestroy, so it spans the
        // fragment's whole life, not just its view.
        requireActivity().supportFragmentManager.addOnBackStackChangedListener(this)
        AppStore.instance.dispatch(RefreshEvent())
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LocationHistoryBinding.inflate(inflater, group, false)
        val isLevel =
            if (arguments?.getBoolean("FROM_TS") == true) 3 else null
        highlightDealer =
            arguments?.getBoolean("HIGHLIGHT_DEALER", false) == true
        subscribeToEvents()
        val rootView = binding?.root
        rootView?.let {
            LevelUtil.applyLevelStyle(it, requireActivity(), isLevel)
        }
        mapboxMap = binding?.mapView?.mapboxMap
        mapboxMap?.apply {
            subscribeMapLoaded(this@LocationHistoryFragment)
        }

        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("location.history")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A presenter left over from an earlier view of the same instance is detached before a new
        // one attaches; otherwise only onDestroy detaches it.
        tracker?.detach()
        tracker = FilterPresenter().apply {
            attachAndSubscribe(this@LocationHistoryFragment)
        }
        binding?.handler = this
        mapView = binding?.mapView
        binding?.topbar?.apply {
            setListener(this@LocationHistoryFragment)
            setTitle(context?.getString(R.string.tracking_map))
            setSubtitle(context?.getString(R.string.enable_location))
            setShowBack(true)
        }
        attachToContainer(R.id.map_settings_container)
    }

    fun showFragment(fragment: Fragment, tag: String) {
        // Nothing is shown when the fragment is not added. Nothing is shown either when any added
        // fragment in the activity has the same class, so each card type appears at most once.
        if (!isAdded) return
        val children = requireActivity().supportFragmentManager.fragments
        if (!children.isNullOrEmpty()) {
            for (i in children) {
                if (i.isAdded && i.javaClass == fragment.javaClass) {
                    return
                }
            }
        }
        ContactDialog().showIn(requireActivity(), R.id.v_cont_map, fragment, tag)
    }

    override fun setProgressVisible(visible: Boolean) {
        binding?.setProgressVisible(visible)
    }

    override fun onDestroy() {
        super.onDestroy()
        tracker?.detach()
        requireActivity().supportFragmentManager.removeOnBackStackChangedListener(this)
    }

    override fun onBackRequested() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun refreshLocationSummary() {
        bike?.lastLocation?.let {
            getLocationPuckComponent()?.renderLocation(it)
        }
    }

    override fun onMapReady() {
        showInitialPrompts()
        bindPresenterCallbacks()
    }

    // Focuses the bike's own dealer when highlighting is requested, otherwise fits the attribution layer
    override fun focusHighlightedDealer() {
        // A dealer counts only when its id equals the bike's dealerId; with no match, or no bike,
        // the attribution layer is fitted instead.
        if (highlightDealer) {
            dealers.firstOrNull { dealer ->
                bike?.let { dealer.id == it.dealerId } == true
            }?.let {
                focusDealer(it)
                return
            }
        }
        fitToComponents(listOf(getAttributionComponent()))
    }

    override fun onLocationsLoaded(locations: List<Location>) {
        this.locations = locations
        // Kept so selectLocation can find a location by id for camera moves.
        gestureComponent?.addAll2(locations)
    }

    override fun onDealersLoaded(dealers: List<Dealer>) {
        this.dealers = dealers
        // Kept for lookups by marker id and by the bike's dealerId.
        historyLayerComponent?.addAll2(dealers)
    }

    override fun onDateChanged(date: Date) {
        // A past date makes the next refreshMap clear layers and hide the last location; today or
        // later does the opposite.
        selectedDate = date
        refreshMap()
    }

}
