package presenter

/** The geofences card's presenter. */
typealias GeofencesPresenter = app.bike.presenter2.GeofencePresenter
