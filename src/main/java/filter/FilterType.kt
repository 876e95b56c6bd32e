package filter

/** The location-history filters, with the names the remote configuration uses for them. */
enum class FilterType(val value: String) {
    ROUTE("route"),
    GEOFENCE("geofence"),
    DEALER("dealer"),
    RANGE("range")
}
