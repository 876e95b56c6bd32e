/*
 * Immutable holder of optional route, dealer, geofence and range filter values.
 */
package app.bike3

import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.Geofence
import com.privalio.ctkit.sdk.data.Location

data class FilterData(val route: List<Location>?, val dealers: List<Dealer>?, val geofence: List<Geofence>?, val range: Int?)
