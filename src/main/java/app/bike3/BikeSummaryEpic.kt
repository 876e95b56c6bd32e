/*
 * On a RideFilterAction this middleware loads summary data for the bike currently held in the
 * store's bike state and dispatches it as one combined result. loadSummary works out the start and
 * end of the requested day, or of today when no date is given, and builds one observable per data
 * kind: routes, geofences, dealers and range. A kind whose filter is not selected gets a
 * placeholder of an empty list or zero instead of a request. The four sources are zipped into a
 * FilterData, which is dispatched on the main thread as SortedRideFilterAction, while any failure
 * dispatches LocationsFailedAction.
 */
package app.bike3

import org.rekotlin.Action
import app.action.RideFilterAction
import app.action.LocationsFailedAction
import app.action.SortedRideFilterAction
import app.filter.FilterType
import app.repository.BikeStateApi
import app.repository.DealerApi
import app.repository.GeofenceApi
import app.repository.RouteApi
import app.store.AppState
import app.store.AppStore
import com.privalio.ctkit.sdk.data.BikeGeofence
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.service.DealerService
import com.privalio.ctkit.sdk.service.GeofenceService
import com.privalio.ctkit.sdk.service.LocationService
import com.privalio.ctkit.sdk.service.BikeStateService
import io.reactivex.Observable
import io.reactivex.functions.Function4
import java.util.Calendar
import java.util.Date

/**
 * Service instances shared by every loadSummary and fetchDealerPages call; they are private vars,
 * so only code in this file can replace them.
 */
private var geofenceRepository: GeofenceApi = GeofenceService()
private var routeRepository: RouteApi = LocationService()
private var dealerRepository: DealerApi = DealerService()
private var bikeStateService: BikeStateApi = BikeStateService()



/**
 * Curried middleware taking dispatch and a state getter, then next, then each action; the getter
 * is ignored and the bike is read from AppStore.instance instead.
 */
val summaryEpic: ((Action) -> Unit, () -> AppState?) -> ((action: Action) -> Unit) -> (action: Action) -> Unit =
    { dispatch: (Action) -> Unit, _: () -> AppState? ->

        { next: (Action) -> Unit ->

            { action: Action ->


                when (action) {

                    is RideFilterAction -> {
                        // The summary is the selected bike's (page is the filter screen's page).
                        AppStore.instance.state.bikeState.bike?.let { loadSummary(dispatch, it.id, action.filters, action.date) }
                    }
                    else -> {
                    }
                }

                // The load subscribes on the io scheduler and delivers on the main thread, so the
                // action reaches the rest of the chain before any summary result is dispatched.
                next(action)

            }
        }
    }


fun loadSummary(dispatch: (Action) -> Unit, bikeId: Int, filters: List<FilterType>, date: Date? ) {


    // let is called without a safe call, so the block also runs for a null date and falls back to
    // now; for example 14:35:12.345 becomes 00:00:00.000 of the same day in the device's default
    // time zone.
    val beginningOfDay = date.let { date1 ->
        val cal = Calendar.getInstance()

        cal.time = date1 ?: Date()
        cal.set(Calendar.MILLISECOND, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.HOUR_OF_DAY, 0)

        cal.time
    }

    // The same day closed at 23:59:59.999, so the range passed to fetchLocations covers the whole
    // day inclusively.
    val endOfDay = date.let { date1 ->
        val cal = Calendar.getInstance()
        cal.time = date1 ?: Date()
        cal.set(Calendar.MILLISECOND, 999)
        cal.set(Calendar.SECOND, 59)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.time
    }

    val obsRoutes: Observable<List<com.privalio.ctkit.sdk.data.Location>>
    // Each unselected kind becomes a single-item just(...), because zip only emits once every
    // source has emitted, and it would never produce a result if one source stayed silent.
    if (!filters.contains(FilterType.ROUTE)) {
        obsRoutes = Observable.just(emptyList<com.privalio.ctkit.sdk.data.Location>())
    }
    else {
        obsRoutes = routeRepository.fetchLocations(bikeId, beginningOfDay, endOfDay)
    }

    val obsGeofences: Observable<List<BikeGeofence>>
    if (!filters.contains(FilterType.GEOFENCE)) {
        obsGeofences = Observable.just(emptyList<BikeGeofence>())
    }
    else {
        obsGeofences = geofenceRepository.listGeofences(bikeId)
    }

    val obsDealers: Observable<List<Dealer>>
    if (!filters.contains(FilterType.DEALER)) {
        obsDealers = Observable.just(emptyList<Dealer>())
    }
    else {
        obsDealers = fetchDealerPages()
    }

    val obsRange: Observable<Int>
    if (!filters.contains(FilterType.RANGE)) {
        obsRange = Observable.just(0)
    }
    else {
        // A range of 0 means either that the filter is off or that the bike state reported no
        // range.
        obsRange = bikeStateService.fetchState(bikeId)
                .map {
                    it.getRange() ?: 0
                }
    }

    val onSuccess = {  summary: FilterData ->
        dispatch(SortedRideFilterAction(date, summary, filters))
    }

    // zip pairs the first emission of each source into one FilterData; an error from any one
    // source goes to the error handler instead.
    val disposable =
            Observable.zip(
                    obsRoutes,
                    obsGeofences,
                    obsDealers,
                    obsRange,
                    Function4 { route: List<com.privalio.ctkit.sdk.data.Location>, geofence: List<BikeGeofence>, dealer: List<Dealer>, range: Int ->
                        FilterData(route, dealer, geofence, range)
                    }
            )
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            onSuccess,
                            { dispatch(LocationsFailedAction()) }
                    )
    // The subscription is kept in the shared AppStore.disposables collection, alongside the
    // subscriptions started by the other epics.
    AppStore.disposables.add(disposable)
}


// Loads the given dealer page and, while more records remain, the following pages, joined into one list
private fun fetchDealerPages(page: Int = 1): Observable<List<Dealer>> {

    return dealerRepository.getDealers(page)
            .concatMap {

                // The request stops once limit times page exceeds totalRecords; with a limit of 20
                // and 45 records, page 1 gives 20, page 2 gives 40 and page 3 gives 60 > 45, so
                // three pages are fetched.
                if (it.meta.limit * page > it.meta.totalRecords) {
                    Observable.just(it.data)
                }
                else {
                    // concatMap requests the next page only after the current one has answered,
                    // and zip appends the later pages after this one, so dealers stay in page
                    // order.
                    Observable.zip(
                            Observable.just(it.data),
                            fetchDealerPages(page + 1),
                            { l1, l2 -> (l1 + l2).toList() })
                }
            }

}
