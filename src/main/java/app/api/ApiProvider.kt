package app.api

/** The SDK's entry to the backend: [api.ApiProvider]. */
typealias ApiProvider = api.ApiProvider
