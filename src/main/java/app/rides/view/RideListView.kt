package app.rides.view

/** The ride list screen: [listeners.RideListView]. */
typealias RideListView = listeners.RideListView
