/*
 * Models one row of a ride list, which is either a section header or a ride. Each factory method
 * sets one payload, leaves the other null, and sets isRideItem to say which kind the row is.
 */
package ride

import com.privalio.ctkit.sdk.data.Ride

class RideListItem {
    var header: String? = null
    var ride: Ride? = null
    var isRideItem: Boolean = false

    companion object Factory {
        fun ofRide(row: Ride): RideListItem {
            val item = RideListItem()
            item.ride = row
            item.isRideItem = true
            return item
        }

        fun ofHeader(header: String): RideListItem {
            val item = RideListItem()
            item.header = header
            item.isRideItem = false
            return item
        }
    }
}
