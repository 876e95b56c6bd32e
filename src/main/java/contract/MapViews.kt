/*
 * Gives contract code the names of the geofence and location views in app.bike.view.
 */
package contract

typealias GeofencesView = app.bike.view.GeofenceView

typealias LocationView = app.bike.view.LocationView
