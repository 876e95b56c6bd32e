/*
 * Geographic helpers that turn circles, bounds and location lists into the point and bounds types
 * of the Google Maps and Mapbox libraries. Circles are approximated by walking headings around a
 * centre with the spherical destination formula in circleLatLngs and circlePoints. Those points
 * then feed a Mapbox polygon, Mapbox bounds, or Google LatLngBounds for dealers and geofences. The
 * nested comparators order dealers and geofences by one coordinate or by radius, and
 * geofenceBounds uses them to pick extremes.
 */
package app.subscription

import android.content.Context
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.Geofence
import com.privalio.ctkit.sdk.data.Location
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.mapbox.common.MapboxOptions
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.CoordinateBounds
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

object GeoUtils {


    /**
     * Returns points on a circle of radiusMeters around the centre. Here steps acts as the spacing
     * between headings in degrees: steps 90 gives floor(360/90) = 4 points at headings 0, 90, 180
     * and 270, and steps 3 gives 120 points.
     */
    private fun circleLatLngs(
        radiusMeters: Double,
        centerLatitude: Double,
        centerLongitude: Double,
        steps: Int
    ): ArrayList<LatLng> {
        val stepSize = steps.toDouble()
        val angle = floor(360 / stepSize).toInt() // number of points on the circle
        // Worked example: 1000 m gives about 1000 / 6371009 ≈ 1.57e-4 radians.
        val radius = radiusMeters / 6371009.0 // angular distance, earth radius in meters
        val halfCircle = 180.0
        val lat = centerLatitude * Math.PI / halfCircle
        val lng = centerLongitude * Math.PI / halfCircle

        val points = ArrayList<LatLng>()
        for (i in 0 until angle) {
            // Heading in radians; with steps 90, i = 1 gives 90 degrees, which is π/2.
            val heading = i * stepSize * Math.PI / halfCircle

            // Destination latitude on a sphere from the centre latitude, the angular distance and
            // the heading.
            val latitude = asin(
                sin(lat) * cos(radius) + cos(lat) * sin(radius) * cos(heading)
            )
            // Longitude offset from the centre, added to the centre longitude; no wrapping is
            // applied, so results near the antimeridian can pass ±180 degrees.
            val longitude = atan2(
                sin(heading) * sin(radius) * cos(lat), cos(radius) - sin(lat) * sin(
                    latitude
                )
            ) + lng

            points.add(LatLng(latitude * halfCircle / Math.PI, longitude * halfCircle / Math.PI))
        }
        return points
    }

    /**
     * Same computation as circleLatLngs, but it yields Mapbox Points. Being private, it is only
     * called from boundsAroundPoint, whose boundsOfPoints expects the swapped coordinate order.
     */
    private fun circlePoints(
        radiusMeters: Double,
        centerLatitude: Double,
        centerLongitude: Double,
        steps: Int
    ): ArrayList<Point> {
        val stepSize = steps.toDouble()
        val angle = floor(360f / stepSize).toInt() // number of points on the circle
        val radius = radiusMeters / 6371009.0 // angular distance, earth radius in meters
        val halfCircle = 180.0

        var latLng: Double
        var lngLng: Double

        val lat = centerLatitude * Math.PI / halfCircle
        val lng = centerLongitude * Math.PI / halfCircle

        val points = ArrayList<Point>()
        for (i in 0 until angle) {
            val heading = i * stepSize * Math.PI / halfCircle

            latLng = asin(sin(lat) * cos(radius) + cos(lat) * sin(radius) * cos(heading))
            lngLng =
                atan2(
                    sin(heading) * sin(radius) * cos(lat),
                    cos(radius) - sin(lat) * sin(latLng)
                ) + lng

            latLng = latLng * halfCircle / Math.PI
            lngLng = lngLng * halfCircle / Math.PI

            // Latitude goes into the longitude slot here; boundsOfPoints swaps it back
            points.add(Point.fromLngLat(latLng, lngLng))
        }
        return points
    }

    /**
     * Fixed box built from two corners; CoordinateBounds takes the southwest corner first.
     */
    fun netherlandsBounds(): CoordinateBounds {
        val ne = Point.fromLngLat(7.2235107422, 53.5713073774)
        val sw = Point.fromLngLat(3.2739257812, 50.7416696862)
        return CoordinateBounds(sw, ne)
    }

    /**
     * Copies the corners of a Google LatLngBounds into Mapbox points, which take longitude before
     * latitude.
     */
    fun latLngBoundsToCoordinateBounds(latLngBounds: LatLngBounds): CoordinateBounds {
        val swLatLng = latLngBounds.southwest
        val neLatLng = latLngBounds.northeast

        val sw = Point.fromLngLat(swLatLng.longitude, swLatLng.latitude)
        val ne = Point.fromLngLat(neLatLng.longitude, neLatLng.latitude)
        return CoordinateBounds(sw, ne)
    }

    /**
     * Returns the four corners in the order southwest, southeast, northwest, northeast; the first
     * point is not repeated at the end.
     */
    fun latLngBoundsToPoints(latLngBounds: LatLngBounds): List<Point?> {
        val southwest = latLngBounds.southwest
        val northeast = latLngBounds.northeast

        return listOf(
            Point.fromLngLat(southwest.longitude, southwest.latitude),
            Point.fromLngLat(northeast.longitude, southwest.latitude),
            Point.fromLngLat(southwest.longitude, northeast.latitude),
            Point.fromLngLat(northeast.longitude, northeast.latitude),
        )
    }

    /**
     * Maps each Location to a Mapbox point, longitude first, keeping list order.
     */
    fun locationsToPoints(locations: List<Location>): List<Point> {
        return locations.map {
            Point.fromLngLat(it.lon, it.lat)
        }
    }

    /**
     * With steps 3 the circle is sampled every 3 degrees, giving 120 points. They are converted to
     * longitude-first points and wrapped as the polygon's single outer ring.
     */
    fun circlePolygon(radiusMeters: Double, latitude: Double, longitude: Double): Polygon {
        val circlePoints = ArrayList<Point>()
        val polygonListOfList = ArrayList<List<Point>>()
        circleLatLngs(radiusMeters, latitude, longitude, 3).forEach {
            circlePoints.add(Point.fromLngLat(it.longitude, it.latitude))
        }
        polygonListOfList.add(circlePoints)
        return Polygon.fromLngLats(polygonListOfList)
    }

    /**
     * Steps 90 gives the four compass points of the circle, which are the points that reach
     * furthest north, east, south and west.
     */
    fun boundsAroundPoint(radiusMeters: Double, point: Point): CoordinateBounds {

        val circlePoints = circlePoints(
            radiusMeters,
            point.latitude(),
            point.longitude(),
            90
        )

        val bounds = boundsOfPoints(circlePoints)
        circlePoints.forEach {
            bounds.extend(Point.fromLngLat(it.longitude(), it.latitude()))
        }

        return bounds
    }

    /**
     * Takes the minimum and maximum of each coordinate slot. The list must be non-empty, because
     * points[0] is read before the loop. Example: a point at latitude 52, longitude 5 arrives as
     * fromLngLat(52, 5), so latitude() gives 5. That 5 goes into the longitude slot of the result,
     * restoring the true order.
     */
    private fun boundsOfPoints(points: ArrayList<Point>): CoordinateBounds {
        var northEastboundsLatitude = points[0].latitude()
        var southWestBoundsLatitude = points[0].latitude()
        var northEastboundsLongitude = points[0].longitude()
        var southWestBoundsLongitude = points[0].longitude()

        points.forEach {
            northEastboundsLatitude = max(it.latitude(), northEastboundsLatitude)
            southWestBoundsLatitude = min(it.latitude(), southWestBoundsLatitude)

            northEastboundsLongitude = max(it.longitude(), northEastboundsLongitude)
            southWestBoundsLongitude = min(it.longitude(), southWestBoundsLongitude)
        }

        val ne = Point.fromLngLat(northEastboundsLatitude, northEastboundsLongitude)
        val sw = Point.fromLngLat(southWestBoundsLatitude, southWestBoundsLongitude)

        return CoordinateBounds(sw, ne)
    }

    fun coordinateBoundsToPoints(coordinateBounds: CoordinateBounds): List<Point?> {
        val sw = coordinateBounds.southwest
        val ne = coordinateBounds.northeast
        return listOf(
            Point.fromLngLat(sw.longitude(), sw.latitude()),
            Point.fromLngLat(ne.longitude(), sw.latitude()),
            Point.fromLngLat(sw.longitude(), ne.latitude()),
            Point.fromLngLat(ne.longitude(), ne.latitude())
        )
    }

    /**
     * Returns null for an empty list, or when no dealer has a location. Otherwise the result comes
     * from a LatLngBounds.Builder that includes every located dealer.
     */
    fun dealerBounds(list: List<Dealer>): LatLngBounds? {
        if (list.isEmpty()) {
            return null
        }

        // Dealers without a location are dropped here, so the later steps read only non-null
        // locations.
        val validDealers = list.filter { it.location != null }.toMutableList()
        if (validDealers.isEmpty()) {
            return null
        }
        if (validDealers.size > 1) {
            validDealers.sortWith(DealerLatComparator())

        }
        if (validDealers.size > 1) {
            validDealers.sortWith(DealerLngComparator())
        }

        val minLatLng = validDealers[0].location
        val maxLatLng = validDealers[validDealers.size - 1].location

        val ll1 = if (minLatLng != null) {
            LatLng(minLatLng.lat, minLatLng.lon)
        } else {
            null
        }
        val ll2 = if (maxLatLng != null) {
            LatLng(maxLatLng.lat, maxLatLng.lon)
        } else {
            null
        }
        if (ll1 == null || ll2 == null) return null

        return LatLngBounds.Builder().apply { validDealers.forEach { d -> d.location?.let { include(LatLng(it.lat, it.lon)) } } }.build()
    }

    /**
     * A null or empty list gives null.
     */
    fun geofenceBounds(list: List<Geofence>?): LatLngBounds? {
        val geofences = list?.toMutableList() ?: mutableListOf()
        if (geofences.isEmpty()) {
            return null
        }

        val builder = LatLngBounds.Builder()

        // A single geofence gives the bounds of the four compass points of its circle; a missing
        // centre gives null.
        if (geofences.size == 1) {
            val (_, _, _, _, radius, center) = geofences[0]
            if (center == null) return null
            val points = circleLatLngs(radius, center.lat, center.lon, 90) ?: return null
            val builder = LatLngBounds.Builder()
            points.forEach {
                builder.include(it)
            }
            return builder.build()
        } else {
            // Minimum and maximum latitude and longitude are picked independently, so the two
            // corners need not be real centres. Example: centres (52, 4) and (51, 6) give corners
            // (51, 4) and (52, 6). A missing centre counts as 0.0.
            geofences.sortWith(GeofenceLatComparator())
            val minLat = geofences[0].center?.lat ?: 0.0
            val maxLat = geofences[geofences.size - 1].center?.lat ?: 0.0
            geofences.sortWith(GeofenceLngComparator())
            val minLng = geofences[0].center?.lon ?: 0.0
            val maxLng = geofences[geofences.size - 1].center?.lon ?: 0.0
            // The largest radius pads both corner circles, so the bounds reach that far beyond the
            // extreme centres on every side.
            geofences.sortWith(GeofenceRadiusComparator())
            val maxRadius = geofences[geofences.size - 1].radius

            circleLatLngs(maxRadius, minLat, minLng, 90).forEach {
                builder.include(it)
            }

            circleLatLngs(maxRadius, maxLat, maxLng, 90).forEach {
                builder.include(it)
            }

            return builder.build()
        }
    }

    /**
     * Sets the process-wide access token that the Mapbox SDK reads, taken from a string resource.
     */
    fun setMapboxToken(context: Context) {
        // Mapbox access token string resource
        MapboxOptions.setAccessToken(context.getString(2131952628))
    }

    /**
     * compareValues orders null before any value, so with this and the comparators below, entries
     * missing the compared field sort first.
     */
    class DealerLatComparator : Comparator<Dealer?> {
        override fun compare(o1: Dealer?, o2: Dealer?): Int {
            return compareValues(o1?.location?.lat, o2?.location?.lat)
        }
    }

    class DealerLngComparator : Comparator<Dealer?> {
        override fun compare(o1: Dealer?, o2: Dealer?): Int {
            return compareValues(o1?.location?.lon, o2?.location?.lon)
        }
    }

    class GeofenceRadiusComparator : Comparator<Geofence?> {
        override fun compare(o1: Geofence?, o2: Geofence?): Int {
            return compareValues(o1?.radius, o2?.radius)
        }
    }

    class GeofenceLatComparator : Comparator<Geofence?> {
        override fun compare(o1: Geofence?, o2: Geofence?): Int {
            return compareValues(o1?.center?.lat, o2?.center?.lat)
        }
    }

    class GeofenceLngComparator : Comparator<Geofence?> {
        override fun compare(o1: Geofence?, o2: Geofence?): Int {
            return compareValues(o1?.center?.lon, o2?.center?.lon)
        }
    }


}
