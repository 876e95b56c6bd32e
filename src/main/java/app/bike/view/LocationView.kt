package app.bike.view

import com.privalio.ctkit.sdk.data.Location

/** The bike's location card (contract.LocationView is this interface). */
interface LocationView {
    fun showLocation(location: Location)
    fun onError(t: Throwable)
    fun openHistory()
}
