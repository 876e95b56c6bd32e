/*
 * Lets the user create or edit a circular geofence on a Mapbox map and hands the result to a
 * presenter. A geofence id in the arguments puts the fragment in PATCH mode, where the presenter
 * fetches and later updates that geofence. With no id it runs in NEW mode and centres the map on
 * the first location fix. The radius is measured by turning two screen points near the radius
 * marker into map coordinates, and `updateRadiusLabel` clamps that value and keeps it in
 * `currentRadius`. `onSaveClicked` sends `currentRadius`, the coordinate under the centre marker
 * and a typed or reverse-geocoded name to the presenter.
 */
package app.geofence.ui2

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.PointF
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.R
import app.util.ContactDialog
import app.databinding.GeofenceEditBinding
import app.geofence.contract.GeofenceDetailContract
import app.geofence.detail.GeofenceDetailView
import app.geofence2.GeofenceDetailPresenter
import app.level.LevelUtil
import app.map.BaseMapFragment
import app.overview.OverviewCallbacks
import app.subscription.AppHelper
import app.subscription.LastLocationController
import app.util.AnalyticsEvent
import app.util.Analytics
import app.store.Logger
import com.privalio.ctkit.sdk.data.Geofence
import com.privalio.ctkit.sdk.data.LatLong
import com.privalio.services.lastlocation.LastLocationService
import com.privalio.services.lastlocation.LocationReceiver
import com.mapbox.geojson.Point
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.ScreenCoordinate
import java.io.IOException
import kotlin.math.roundToInt
import video.MapClickUtils

class GeofenceEditFragment : BaseMapFragment<Any>(),
	GeofenceDetailView,
	GeofenceDetailContract,
	OverviewCallbacks,
	LocationReceiver {

	companion object Factory {
		/**
		 * Arguments are only set when an id is given, and `onCreate` treats any arguments bundle
		 * as PATCH mode; the result listener is kept in a field, not in the bundle.
		 */
		fun create(geofenceId: Int? = null, onResult: ((Int?) -> Unit)? = null): GeofenceEditFragment =
			GeofenceEditFragment().also { f ->
				if (geofenceId != null) f.arguments = Bundle().apply { putInt("geofence_id", geofenceId) }
				f.setOnResultListener(onResult)
			}

		/**
		 * Passes no id, so the fragment starts in NEW mode.
		 */
		fun newInstance(): GeofenceEditFragment = create()
	}

	private var binding: GeofenceEditBinding? = null
	private var mode: Mode? = null
	private var editor: GeofenceDetailPresenter? = null
	/**
	 * Both points are set by `observeLayoutOffsets` and turned into map coordinates by
	 * `measureMapRadius`.
	 */
	private var startPoint: PointF? = null
	private var endPoint: PointF? = null
	/**
	 * Becomes true on the first touch of the map view; until then `updateZoomWarning` does
	 * nothing.
	 */
	private var touched: Boolean = false
	private var pixelRadius: Int? = null
	private var onResultListener: ((Int?) -> Unit)? = null
	private var mapBounds: CoordinateBounds? = null
	private var zoomLevel: Double? = null
	/**
	 * `minRadius` and `maxRadius` are the bounds checked by `isTooSmall` and `isTooLarge`.
	 */
	private var minRadius = 150  // meters
	private var maxRadius = 5000                // meters
	/**
	 * Holds the last radius worked out by `updateRadiusLabel`; this is the value that gets saved.
	 */
	private var currentRadius: Int = 150
	private val handler = Handler(Looper.getMainLooper())
	enum class Mode { NEW, PATCH }

	override fun onOverviewRequested() {}

	/**
	 * Callback when a destination was selected
	 *
	 * @param itemId The id of the destination that was selected
	 */
	override fun onDestinationSelected(itemId: Int) {
		// Reports the chosen id, closes this screen, and opens the destination screen only when
		// the next level is 2.
		onResultListener?.invoke(itemId)
		requireActivity().supportFragmentManager.popBackStack()
		if (LevelUtil.nextLevel(requireActivity()) == 2) {
			LevelUtil.openLevel(
				requireActivity(),
				GeofenceDestination.newInstance(itemId),
				"com.privalio.GeofencesMapFragment"
			)
		}
	}

	fun setOnResultListener(listener: ((Int?) -> Unit)?) {
		onResultListener = listener
	}

	override fun onGeofenceSaved(geofence: Geofence) {
		editor?.setGeofence(geofence)
		applyGeofence(geofence)
	}


	override fun onGeofenceDeleted() {
		Analytics.track(AnalyticsEvent.GEOFENCE_DELETED)
		requireActivity().supportFragmentManager.popBackStack()
	}

	fun setMapBounds(bounds: CoordinateBounds?) {
		mapBounds = bounds
	}

	fun setZoomLevel(zoomLevel: Double?) {
		this.zoomLevel = zoomLevel
	}

	override fun onNameEdited() {
		Analytics.track(AnalyticsEvent.GEOFENCE_NAME_EDITED)
		requireActivity().supportFragmentManager.popBackStack()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// `getInt` returns 0 if the key is missing, so a bundle without `geofence_id` still gives
		// PATCH mode with id 0.
		arguments?.let { bundle ->
			val geofenceId = bundle.getInt("geofence_id")
			mode = Mode.PATCH
			editor = GeofenceDetailPresenter(geofenceId)
			editor?.fetchGeofence()
			Analytics.track(AnalyticsEvent.EDITING_GEOFENCE)
		} ?: run {
			// No geofence ID means create mode
			mode = Mode.NEW
			editor = GeofenceDetailPresenter()
			Analytics.track(AnalyticsEvent.EDITING_NEW_GEOFENCE)
		}

		// The presenter exists in both branches by this point, so attaching here covers both
		// modes.
		editor?.attachView(this)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		this.binding = GeofenceEditBinding.inflate(inflater, container, false)
		binding?.root?.let { LevelUtil.applyLevelStyle(it, requireActivity()) }

		mapboxMap = binding?.mapView?.getMapboxMap()
		mapboxMap?.subscribeMapLoaded(this)
		return binding?.root
	}

	override fun onDestroy() {
		super.onDestroy()
		// Clearing the receiver and the handler keeps a pending delayed centring from
		// `onLocationChanged` from running after destroy.
		LastLocationService.setLocationReceiver(null)
		handler.removeCallbacksAndMessages(null)
		editor?.onDestroy()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setMapView(binding?.mapView)
		binding?.let { b ->
			b.setMode(mode)
			b.setCallback(this)
			b.contactCard.setCallback(this)
			b.header.setCallback(this)
			if (mode == Mode.NEW) {
				b.header.setTitle(context?.getString(R.string.screen_map_geofences_create_geofence))
			} else {
				b.header.setTitle(context?.getString(R.string.delete))
			}
			b.header.setEnabled(true)
		}
		// Default radius label
		updateRadiusLabel(minRadius.toDouble())
		observeLayoutOffsets()
		// The location service starts only if the user grants the permission; see
		// `permissionRequest`.
		permissionRequest.launch(Manifest.permission.ACCESS_FINE_LOCATION)
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onMapReady() {
		// Idle and click events both re-check the warning, and both are no-ops until `touched` is
		// set.
		mapboxMap?.subscribeMapIdle { updateZoomWarning() }
		mapboxMap?.let { map ->
			MapClickUtils.addOnMapClickListener(map) {
				updateZoomWarning()
				true
			}
		}
		// The listener removes itself after the first touch, so `touched` is set only once.
		mapView?.setOnTouchListener { v, _ ->
			touched = true
			mapView?.setOnTouchListener(null)
			v?.performClick() ?: false
		}
		// If editing existing geofence, load it
		if (mode == Mode.PATCH) {
			editor?.getGeofence()?.let { geofence ->
				applyGeofence(geofence)
			}
		} else if (
			ContextCompat.checkSelfPermission(
				requireContext(),
				Manifest.permission.ACCESS_FINE_LOCATION
			) != PackageManager.PERMISSION_GRANTED
			&& ContextCompat.checkSelfPermission(
				requireContext(),
				Manifest.permission.ACCESS_COARSE_LOCATION
			) != PackageManager.PERMISSION_GRANTED
		) {
			createDefaultGeofence()
		}
	}

	override fun onResume() {
		super.onResume()
		Analytics.trackScreen("location.createGeofence")
	}

	override fun onLocationChanged(location: Location?, animate: Boolean) {
		// In PATCH mode a location fix is ignored, because the stored geofence decides the map
		// position.
		if (mode == Mode.PATCH) {
			LastLocationController.stopLastLocationService(requireContext())
			return
		}
		// A centre taken from `setMapBounds` wins over the device location; with no bounds, the
		// fix is used as is.
		val effectiveLocation = mapBounds?.let { bounds ->
			Location("").apply {
				latitude = bounds.center().latitude()
				longitude = bounds.center().longitude()
			}
		} ?: location
		// Centring runs 200 ms later on the main looper; `onDestroy` removes it if it is still
		// pending.
		handler.postDelayed({ AppHelper.centerOnLocation(effectiveLocation, mapboxMap, zoomLevel) }, 200L)
		this.layerComponent?.loadGeofence(
			requireActivity(),
			Geofence().apply {
				radius = minRadius.toDouble()
				center = effectiveLocation?.let { LatLong(it.latitude, it.longitude) }
			},
			this.pixelRadius ?: 0,
			false
		)
		val geofence = Geofence().apply {
			radius = minRadius.toDouble()
			center = effectiveLocation?.let { LatLong(it.latitude, it.longitude) }
		}
		val pixelRadius = this.pixelRadius ?: 0
		layerComponent?.loadGeofence(requireActivity(), geofence, pixelRadius, false)
		updateRadiusLabel(this.minRadius.toDouble())
		// The layout is measured again so `pixelRadius` and the radius points match the current
		// layout.
		observeLayoutOffsets()
		// The service is stopped after this fix is handled, so each start yields one placement.
		LastLocationController.stopLastLocationService(requireContext())
	}

	override fun onContactClicked() {
		ContactDialog().show(requireContext(), binding?.contactCard?.card)
	}

	override fun popBackStack() {
		requireActivity().supportFragmentManager.popBackStack()
	}

	override fun onSaveClicked() {
		// The button is disabled first so repeated taps cannot start more than one save.
		binding?.saveButton?.isEnabled = false
		hideKeyboard()
		val center = computeMapCenter()
		var name = binding?.nameInput?.text?.trim().toString()
		// The saved radius is the one from the last label update and is not measured again here.
		val radius = currentRadius
		if (name.isEmpty()) {
			name = reverseGeocodeName(center)
		}
		// If no centre coordinate could be worked out, no create or update call is made.
		when (mode) {
			Mode.NEW -> center?.let { editor?.createGeofence(name, it, radius) }
			Mode.PATCH -> center?.let { editor?.updateGeofence(name, it, radius) }
			else -> {}
		}
	}

	override fun onCancelClicked() {
		ContactDialog().dismiss(requireContext(), binding?.contactCard?.card)
		onResultListener?.invoke(null)
	}

	override fun onDeleteClicked() {
		editor?.deleteGeofence()
	}

	/**
	 * Registered as a property initialiser, so it exists before the fragment is created, as
	 * `registerForActivityResult` requires.
	 */
	private val permissionRequest =
		registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
			if (granted)
				LastLocationController.startLastLocationService(requireContext(), this)
		}

	/**
	 * Used only when no location can be read; its pixel radius is 0.
	 */
	private fun createDefaultGeofence() {
		layerComponent?.loadGeofence(
			requireActivity(),
			Geofence().apply {
				radius = 150.0
				center = LatLong(52.379189, 4.899431)
			},
			0,
			false
		)
	}

	/**
	 * Only the vertical map offset is subtracted; with the marker at y=900 and the map at y=200,
	 * the pixel y passed on is 700.
	 */
	private fun computeMapCenter(): Point? {
		val offsets = AppHelper.getLocationOnScreen(binding?.centerMarker)
		offsets.y -= AppHelper.getLocationOnScreen(binding?.mapView).y
		return mapboxMap?.coordinateForPixel(ScreenCoordinate(offsets.x.toDouble(), offsets.y.toDouble()))
	}

	/**
	 * Returns 0.0 when either point or the map is missing, which `isTooSmall` then reports as too
	 * small.
	 */
	private fun measureMapRadius(): Double {
		val startLoc = startPoint?.let { sp ->
			mapboxMap?.coordinateForPixel(
				ScreenCoordinate(
					sp.x.toDouble(),
					sp.y.toDouble()
				)
			)
		}
		val endLoc = endPoint?.let { ep ->
			mapboxMap?.coordinateForPixel(
				ScreenCoordinate(
					ep.x.toDouble(),
					ep.y.toDouble()
				)
			)
		}
		return if (endLoc != null && startLoc != null)
			AppHelper.distanceMeters(startLoc, endLoc)
		else 0.0
	}

	private fun observeLayoutOffsets() {
		// A one-shot listener: it removes itself at once and measures only after layout, when
		// screen positions are valid.
		binding?.root?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				binding?.root?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
				val dynPos = AppHelper.getLocationOnScreen(binding?.radiusMarker)
				// The start point sits half a `map_point` dimension right of the marker and the
				// end point a full one right, at the same height, so with a 40 px dimension they
				// are 20 px apart.
				startPoint = PointF(
					dynPos.x + resources.getDimensionPixelOffset(R.dimen.map_point) / 2f,
					dynPos.y - resources.getDimensionPixelOffset(R.dimen.map_point) / 2f
				)
				endPoint = PointF(
					dynPos.x + resources.getDimensionPixelOffset(R.dimen.map_point).toFloat(),
					dynPos.y - resources.getDimensionPixelOffset(R.dimen.map_point) / 2f
				)
				val circPos = AppHelper.getLocationOnScreen(binding?.circleEdge)
				circPos.y -= AppHelper.getLocationOnScreen(binding?.centerMarker).y
				// Twice the vertical gap from the centre marker to the circle edge; an edge at
				// y=600 and a centre at y=400 give 400.
				pixelRadius = (circPos.y * 2).toInt()
			}
		})
	}

	private fun updateZoomWarning() {
		if (!touched) return
		// The too-large case is checked first; the label below is updated with the same
		// measurement.
		binding?.setWarning(
			when {
				// Check if user is trying to create a geofence too large
				isTooLarge(measureMapRadius()) ->
					getString(R.string.screen_map_geofences_geofence_too_big)
				// Check if user is trying to create a geofence too small
				isTooSmall(measureMapRadius()) ->
					getString(R.string.screen_map_geofences_geofence_too_small)
				else -> null
			}
		)
		updateRadiusLabel(measureMapRadius())
	}
	private fun isTooLarge(distance: Double) =
		distance > maxRadius
	private fun isTooSmall(distance: Double) = distance < minRadius

	private fun applyGeofence(geofence: Geofence) {
		binding?.setName(geofence.name)
		updateRadiusLabel(geofence.radius)

		// Load geofence object. This will cause it to render on the screen.
		pixelRadius?.let { pxRadius ->
			layerComponent?.loadGeofence(
				requireActivity(),
				geofence,
				pxRadius,
				false
			)
		}
	}

	private fun reverseGeocodeName(center: Point?): String {
		val geocoder = Geocoder(requireContext())
		var addresses: MutableList<Address>? = mutableListOf()
		try {
			addresses = center?.let {
				// Asks for at most one address near the map centre.
				geocoder.getFromLocation(
					it.latitude(), it.longitude(),
					1
				)
			}
		} catch (ex: IOException) {
			val message = ex.message ?: ""
			// Only IOExceptions with this exact message are logged; in every case the fallback
			// name chain still runs.
			if (message == "grpc failed") {
				Logger.logException(ex)
			}
		}
		val address = addresses?.getOrNull(0)
		// Takes the first non-empty of street, locality, admin area and country, then the default
		// string. The name is also written back into the input field.
		var name = address?.thoroughfare?.takeIf { it.isNotEmpty() }
			?: address?.locality?.takeIf { it.isNotEmpty() }
			?: address?.adminArea?.takeIf { it.isNotEmpty() }
			?: address?.countryName?.takeIf { it.isNotEmpty() }
			?: getString(R.string.screen_map_default_geofence_name)
		binding?.nameInput?.setText(name)
		return name
	}

	/**
	 * Works in diameters. Distances below the minimum show the minimum radius, and those above the
	 * maximum show the maximum radius in km. For 700 m the diameter is 1400, shown as 1.4 km, and
	 * `currentRadius` becomes 700. For 6000 m the result is clamped to 10000, shown as 10.0, with
	 * `currentRadius` 5000.
	 */
	private fun updateRadiusLabel(distanceMeters: Double) {
		var radius = distanceMeters * 2
		val isKm: Boolean
		val resId: Int
		when {
			isTooSmall(distanceMeters) -> {
				radius = (minRadius * 2).toDouble()
				resId = R.string.screen_map_geofences_geofence_min_radius
				isKm = false
			}

			isTooLarge(distanceMeters) -> {
				radius = (maxRadius * 2).toDouble()
				resId = R.string.screen_map_geofences_geofence_max_radius_km
				isKm = true
			}

			radius >= 1000.0 -> {
				resId = R.string.generic_distance_km
				isKm = true
			}

			else -> {
				resId = R.string.generic_distance_m
				isKm = false
			}
		}
		currentRadius = (radius / 2).roundToInt()
		// Dividing by the Int 1000 still gives a Double, so values in km keep their fraction.
		val value: Double = radius / ( if (isKm) 1000 else 1)
		binding?.radiusText?.text = getString(resId).format(value)
	}
}
