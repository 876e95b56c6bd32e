/*
 * Records a bike deletion as the analytics event bike_deleted.
 */
package tracking

import analytics.Analytics

object EventTracker {
    fun logBikeDeletion() = Analytics.track("bike_deleted")
}
