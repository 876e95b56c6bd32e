package history

/** The location history screen, as the location card opens it. */
typealias HistoryFragment = app.locationhistory.LocationHistoryFragment
