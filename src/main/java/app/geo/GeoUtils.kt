/*
 * Extension helpers that walk org.json arrays, check a date against the start of the current local
 * day, and compute the rectangle enclosing a set of map coordinates. Locations become Mapbox
 * points and go through the point version, so both share one bounds calculation. The object below
 * exposes each helper as a plain call.
 */
package app.geo

import com.privalio.ctkit.sdk.data.Location
import com.mapbox.geojson.Point
import com.mapbox.maps.CoordinateBounds
import org.joda.time.DateTime
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

@Throws(JSONException::class)
fun JSONArray.anyMatch(predicate: (Any) -> Boolean): Boolean {
    // Returns at the first match, so later items are never passed to the predicate; an empty array
    // gives false.
    for (i in 0 until length()) {
        val item = get(i)
        if (predicate(item)) {
            return true
        }
    }
    return false
}

@Throws(JSONException::class)
fun JSONArray.forEachJsonObject(iteration: (JSONObject) -> Unit) {
    for (i in 0 until length()) {
        // getJSONObject throws JSONException on an element that is not an object, ending the loop
        // after earlier items were already handled.
        val jsonObject = getJSONObject(i)
        iteration(jsonObject)
    }
}

fun Date.isTodayOrLater(): Boolean {
    val refDateTime = DateTime(this)
    // Midnight at the start of the current day
    val todayCalendar = Calendar.getInstance()
    todayCalendar.set(Calendar.HOUR_OF_DAY, 0)
    todayCalendar.set(Calendar.MINUTE, 0)
    todayCalendar.set(Calendar.SECOND, 0)
    todayCalendar.set(Calendar.MILLISECOND, 0)
    val todayDateTime = DateTime(todayCalendar.time.time)
    // Midnight itself counts as today: 00:00:00.000 today returns true, while 23:59 yesterday
    // returns false.
    return refDateTime.isAfter(todayDateTime) || refDateTime.isEqual(todayDateTime)
}

fun List<Location>.boundsOfLocations() : CoordinateBounds? {
    val points = map { Point.fromLngLat(it.lon, it.lat) }
   return points.boundsOfPoints()
}

fun List<Point>.boundsOfPoints(): CoordinateBounds? {
    val latitudes = map { it.latitude() }
    val longitudes = map { it.longitude() }
    // Each corner combines separate minima and maxima, e.g. points (lng 2, lat 41) and (lng 3, lat
    // 40) give south-west (2, 40) and north-east (3, 41).
    val southWestLat = latitudes.minOrNull()
    val southWestLon = longitudes.minOrNull()
    val northEastLat = latitudes.maxOrNull()
    val northEastLon = longitudes.maxOrNull()

    // Only an empty list gets here, and then all four values are null together.
    if (southWestLat == null || southWestLon == null || northEastLat == null || northEastLon == null) {
        return null
    }
    return CoordinateBounds(
        Point.fromLngLat(
            southWestLon, southWestLat
        ), Point.fromLngLat(northEastLon, northEastLat)
    )
}

/**
 * The helpers above as the callers reach them, GeoUtils.x(...); boundsOfPoints is also
 * app.geometry.BoundsUtils, and coordinateBoundsToPoints is app.subscription.GeoUtils'.
 */
object GeoUtils {
    fun anyMatch(array: JSONArray, predicate: (Any) -> Boolean) = array.anyMatch(predicate)

    fun isTodayOrLater(date: Date) = date.isTodayOrLater()

    fun boundsOfLocations(locations: List<Location>) = locations.boundsOfLocations()

    fun boundsOfPoints(points: List<Point>) = points.boundsOfPoints()

    /**
     * Delegates to the same-named object in the subscription package rather than to code in this
     * file.
     */
    fun coordinateBoundsToPoints(bounds: CoordinateBounds) = app.subscription.GeoUtils.coordinateBoundsToPoints(bounds)
}
