/*
 * Draws a ride from a list of Locations: a line through every stored point, thinned-out markers
 * along it, and start and stop icons. addAll2 is the entry point. It optionally resets, appends
 * the new points to items, then refreshes the marker, start/stop and line sources in that order.
 * Each of the four sources has a matching feature list and layer. Marker thinning depends on
 * lastLocation, which carries over between calls.
 */
package app.map.overlay

import app.R
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.privalio.ctkit.sdk.data.Location
import com.google.gson.JsonElement
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import app.maplayer.LineLayer
import app.maplayer.SymbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor

class RideLineOverlay(style: Style, context: Context) :
	MapComponent<Location, String>(style, context) {
	private var lastLocation: android.location.Location? = null

	/**
	 * Marker thinning sees only the new batch, while the start/stop points and the line are
	 * recomputed from all stored items.
	 */
	override fun addAll2(componentsIn: List<Location>, removePrevious: Boolean) {
		if (removePrevious) {
			resetData()
		}

		items.addAll(componentsIn)
		updateMarkerSource(componentsIn)
		updateStartStopSources(items.toList())
		updateLineSource()
	}

	override fun bindItem(item: Location) {}

	/** The call forms of RideDetailFragment: clear the ride, add one point or a whole route. */
	fun clear() = resetData()

	/**
	 * Appends one point without clearing, while addLocations replaces everything with the given
	 * route.
	 */
	fun addLocation(location: Location) = addAll2(listOf(location), false)

	fun addLocations(locations: List<Location>) = addAll2(locations, true)

	override fun parseId(element: JsonElement?): String? {
		return element?.asString
	}

	override fun toComponent(componentIn: Location): Location? {
		return componentIn
	}

	override fun initFeatures() {
		features["RIDE_LINE_MARKER_SOURCE"] = arrayListOf<Feature>()
		features["RIDE_LINE_SOURCE"] = arrayListOf<Feature>()
		features["RIDE_LINE_STOP_SOURCE"] = arrayListOf<Feature>()
		features["RIDE_LINE_START_SOURCE"] = arrayListOf<Feature>()
	}

	override fun initSources() {
		addSource(style, "RIDE_LINE_MARKER_SOURCE")
		addSource(style, "RIDE_LINE_SOURCE")
		addSource(style, "RIDE_LINE_START_SOURCE")
		addSource(style, "RIDE_LINE_STOP_SOURCE")
	}

	override fun initLayers() {
		addLineLayer()
		addMarkerLayer()
		addStartLayer()
		addStopLayer()
	}

	private fun updateLineSource() {
		val points = ArrayList<Point>()
		for (location in items) {
			points.add(Point.fromLngLat(location.lon, location.lat))
		}
		// A new LineString through every item is appended on each call, and the source is then set
		// to the whole feature list.
		features["RIDE_LINE_SOURCE"]?.add(Feature.fromGeometry(LineString.fromLngLats(points)))
		features["RIDE_LINE_SOURCE"]?.let {
			sources["RIDE_LINE_SOURCE"]?.featureCollection(FeatureCollection.fromFeatures(it))
		}
	}

	private fun updateStartStopSources(locations: List<Location>) {
		// Sorted newest first: the last entry is where the ride started, the first where it stopped.
		val sortedByDate = locations.sortedWith(DateComparator())

		// Needs at least one location, since last() and first() throw NoSuchElementException on an
		// empty list; with a single location both icons share one point.
		val startFeature =
			Feature.fromGeometry(Point.fromLngLat(sortedByDate.last().lon, sortedByDate.last().lat))
				.also { it.addStringProperty("componentId", sortedByDate.last().id) }
		features["RIDE_LINE_START_SOURCE"]?.clear()
		features["RIDE_LINE_START_SOURCE"]?.add(startFeature)
		features["RIDE_LINE_START_SOURCE"]?.let {
			sources["RIDE_LINE_START_SOURCE"]?.featureCollection(FeatureCollection.fromFeatures(it))
		}

		val endFeature =
			Feature.fromGeometry(Point.fromLngLat(sortedByDate.first().lon, sortedByDate.first().lat))
				.also { it.addStringProperty("componentId", sortedByDate.first().id) }
		features["RIDE_LINE_STOP_SOURCE"]?.clear()
		features["RIDE_LINE_STOP_SOURCE"]?.add(endFeature)
		features["RIDE_LINE_STOP_SOURCE"]?.let {
			sources["RIDE_LINE_STOP_SOURCE"]?.featureCollection(FeatureCollection.fromFeatures(it))
		}

	}

	private fun updateMarkerSource(locations: List<Location>) {
		val features = ArrayList<Feature>()
		var i = 0
		// acceptLocation runs first for every location, so lastLocation advances even when a point
		// is kept only as first or last. Example on a first call: A, then B 100 m from A, C 300 m
		// from A, and D 50 m from C give markers A, C and D, with D kept only as last.
		locations.forEach { location ->
			if (acceptLocation(location.lat, location.lon) || i == 0 || i == locations.size - 1) {
				features.add(
					Feature.fromGeometry(
						Point.fromLngLat(
							location.lon,
							location.lat
						)
					)
						.also { it.addStringProperty("componentId", location.id) })
			}
			i++
		}

		// Markers are appended to the stored list, so earlier batches keep their markers.
		this.features["RIDE_LINE_MARKER_SOURCE"]?.addAll(features)
		this.features["RIDE_LINE_MARKER_SOURCE"]?.let {
			sources["RIDE_LINE_MARKER_SOURCE"]?.featureCollection(FeatureCollection.fromFeatures(it))
		}
	}

	/**
	 * Orders by date descending: the arguments are swapped in compareValues, so a later date
	 * compares as smaller.
	 */
	private class DateComparator : Comparator<Location> {
		override fun compare(l1: Location, l2: Location): Int {
			return compareValues(
				l2.date,
				l1.date
			)
		}
	}

	// Accepts a location when it lies at least 250 m from the last accepted one.
	private fun acceptLocation(latitude: Double, longitude: Double): Boolean {
		// A platform Location is built only to use distanceTo, which returns meters.
		val location = android.location.Location("").apply {
			this.latitude = latitude
			this.longitude = longitude
		}

		var result = lastLocation == null || lastLocation!!.distanceTo(location) >= 250

		if (result) {
			// Only accepted points become the reference, so spacing is measured from the last
			// marker, not from the previous sample.
			lastLocation = location
		}

		return result
	}

	private fun addLineLayer() {
		// The light map style gets a blue line, and any other style a yellow one.
		val polygonLayer = LineLayer("RIDE_LINE_LAYER", "RIDE_LINE_SOURCE")
			.lineColor(
				ContextCompat.getColor(
					context,
					if (style.styleURI == context.getString(R.string.mapbox_style_light)) R.color.blue else R.color.yellow
				)
			)
			.lineWidth(2.0)
		addLayer(style, polygonLayer)
	}

	private fun addMarkerLayer() {
		// The light style uses the dark marker drawable and any other style the light one; if no
		// drawable loads, the layer still names MARKER_ICON.
		val drawable = ContextCompat.getDrawable(
			context,
			if (style.styleURI == context.getString(R.string.mapbox_style_light)) R.drawable.ic_marker_dark else R.drawable.ic_marker_light
		)
		if (drawable != null) {
			style.addImage("MARKER_ICON", drawable.toBitmap())
		}

		val symbolLayer = SymbolLayer(
			"RIDE_LINE_SYMBOL_LAYER",
			"RIDE_LINE_MARKER_SOURCE"
		)
			.iconImage("MARKER_ICON")
			.iconAllowOverlap(true)
		addLayer(style, symbolLayer)
	}

	private fun addStartLayer() {
		val drawable = ContextCompat.getDrawable(
			context,
			R.drawable.ic_start
		)
		if (drawable != null) {
			style.addImage("START_ICON", drawable.toBitmap())
		}

		// Bottom anchoring puts the icon's lower edge on the point, and allowing overlap keeps it
		// drawn when it collides with other symbols.
		val symbolLayer = SymbolLayer(
			"RIDE_LINE_START_LAYER",
			"RIDE_LINE_START_SOURCE"
		)
			.iconImage("START_ICON")
			.iconAnchor(IconAnchor.BOTTOM)
			.iconAllowOverlap(true)
		addLayer(style, symbolLayer)
	}

	private fun addStopLayer() {
		val drawable = ContextCompat.getDrawable(
			context,
			R.drawable.ic_stop
		)
		if (drawable != null) {
			style.addImage("STOP_ICON", drawable.toBitmap())
		}

		val symbolLayer = SymbolLayer(
			"RIDE_LINE_STOP_LAYER",
			"RIDE_LINE_STOP_SOURCE"
		)
			.iconImage("STOP_ICON")
			.iconAnchor(IconAnchor.BOTTOM)
			.iconAllowOverlap(true)
		addLayer(style, symbolLayer)
	}

	companion object
}
