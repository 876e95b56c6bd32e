package network

/** The SDK's ApiProvider, as the settings list reaches it. */
typealias ApiProvider = api.ApiProvider
