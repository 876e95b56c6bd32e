package bike

/** The one bike field enum: [app.bikesettings.BikeField]. */
typealias BikeField = app.bikesettings.BikeField
