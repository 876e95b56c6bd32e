package app.repository

/** The services the location-history summary reads, under the names it gives them. */
typealias GeofenceApi = contract.GeofenceContract

typealias RouteApi = contract.LocationContract

typealias DealerApi = com.privalio.ctkit.sdk.service.DealerService

typealias BikeStateApi = contracts.BikeStateApi
