package views

import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.Geofence
import com.privalio.ctkit.sdk.data.Location
import filter.FilterType
import java.util.Date

/**
 * The location history map (app.filter.view.FiltersView is this interface). FilterPresenter
 * reports the filter state under its own names, which lead to the screen's: loading is the progress
 * bar, clearing empties the three layers before the enabled filters fill them again, one filter
 * without data prompts for that filter, several show the tracking welcome card, and the end of an
 * update focuses the camera.
 */
interface FiltersView {
    fun showHistoryFilter(filterType: FilterType)
    fun showTrackingWelcome()
    fun onRangeChanged(radius: Int)
    fun onGeofencesLoaded(geofences: List<Geofence>)
    fun onRetryRequested()
    fun setProgressVisible(visible: Boolean)
    fun refreshLocationSummary()
    fun focusHighlightedDealer()
    fun onLocationsLoaded(locations: List<Location>)
    fun onDealersLoaded(dealers: List<Dealer>)
    fun onDateChanged(date: Date)

    fun setLoading(loading: Boolean) = setProgressVisible(loading)

    fun clearItems() {
        onLocationsLoaded(emptyList())
        onGeofencesLoaded(emptyList())
        onDealersLoaded(emptyList())
    }

    fun setDate(date: Date) = onDateChanged(date)
    fun setRoutes(route: List<Location>) = onLocationsLoaded(route)
    fun setGeofences(geofences: List<Geofence>) = onGeofencesLoaded(geofences)
    fun setDealers(dealers: List<Dealer>) = onDealersLoaded(dealers)
    fun setRange(range: Int) = onRangeChanged(range)
    fun showSingleFilter(filterType: FilterType) = showHistoryFilter(filterType)
    fun showMultipleFilters() = showTrackingWelcome()
    fun updateFilters() = focusHighlightedDealer()
}
