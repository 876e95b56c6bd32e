package location

/** The phone's position: [locationtracking.LocationTracking]. */
typealias LocationTracking = locationtracking.LocationTracking
