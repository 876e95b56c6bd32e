package geocode

/** The geocoder of a context: [geocoding.AsyncGeocoder]. */
typealias GeocodeContext = geocoding.AsyncGeocoder
