/*
 * Feeds the filter screen from the app store and sends filter changes back to it. A view attached
 * through attachAndSubscribe gets every changed filter state in onStateChanged, which clears and
 * redraws the enabled filters. It then flags enabled filters that lack required data and reports
 * them through dispatchEnabledFilters. Calls to applyFilters only dispatch a RideFilterAction, and
 * the result returns through the same subscription.
 */
package app.filter

import app.store.AppState
import app.action.RideFilterAction
import app.state.LocationHistoryFilterState
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import base.BasePresenter2
import app.core.AppStore
import app.model.FilterType
import app.filter.view.FiltersView
import java.util.Date

class FilterPresenter : BasePresenter2<FiltersView>(), StoreSubscriber<LocationHistoryFilterState> {
    /**
     * Sends the chosen filters with page 0 and no date unless the caller gives them.
     */
    fun applyFilters(enabledFilters: List<FilterType>, page: Int = 0, date: Date? = null) {
        AppStore.getInstance().dispatch(RideFilterAction(enabledFilters, page, date))
    }

    /**
     * Chooses a message from the count of incomplete filters: none shows nothing, exactly one
     * names that filter, and two or more give a generic message.
     */
    private fun dispatchEnabledFilters(enabledFilters: List<FilterType>) {
        when (enabledFilters.size) {
            0 -> {
            }

            1 -> view?.showSingleFilter(enabledFilters[0])

            else -> view?.showMultipleFilters()
        }
    }

    override fun onDetach() {}

    /**
     * The view is released before the store subscription ends, so the presenter holds no view and
     * gets no more state changes.
     */
    override fun detachView() {
        super.detachView()
        AppStore.getInstance().unsubscribe(this)
    }

    fun attachAndSubscribe(view: FiltersView) {
        // The view is attached before subscribing, so any state that arrives at once finds a view
        // to update rather than null.
        super.attachView(view)
        subscribeToStore()
    }

    private fun subscribeToStore() {
        AppStore.getInstance().subscribe(this) { selectState(it) }
    }

    /**
     * Only a state not equal to the previous one is passed on, so repeated identical states don't
     * redraw the list.
     */
    private fun selectState(it: Subscription<AppState>) =
        it.select { it.vehicleState }.distinctUntilChanged { old, new -> old == new }

    /**
     * The loading and loaded flags are checked separately, so a state with both set shows the
     * spinner and then hides it.
     */
    override fun onStateChanged(state: LocationHistoryFilterState) {
        if (state.isLoading) {
            view?.setLoading(true)
        }

        if (state.isLoaded) {
            view?.setLoading(false)
            val uncompleteFilters = ArrayList<FilterType>()
            view?.clearItems()

            if (state.isEnabled(FilterType.ROUTE)) {
                view?.setDate(state.routeDate)
            } else {
                view?.setDate(Date())
            }
            if (state.isEnabled(FilterType.ROUTE)) {
                view?.setRoutes(state.route)
                // A route with fewer than two entries is incomplete; for example, a single entry
                // flags ROUTE.
                if (state.route.size < 2) {
                    uncompleteFilters.add(FilterType.ROUTE)
                }
            }

            if (state.isEnabled(FilterType.GEOFENCE)) {
                view?.setGeofences(state.geofence)
                if (state.geofence.isEmpty()) {
                    uncompleteFilters.add(FilterType.GEOFENCE)
                }
            }

            if (state.isEnabled(FilterType.DEALER)) {
                view?.setDealers(state.dealers)
                if (state.dealers.isEmpty()) {
                    uncompleteFilters.add(FilterType.DEALER)
                }
            }

            if (state.isEnabled(FilterType.RANGE)) {
                view?.setRange(state.range)
            }

            if (state.isEnabled(FilterType.ROUTE)) {
                view?.setDate(state.routeDate)
            } else {
                view?.setDate(Date())
            }

            dispatchEnabledFilters(uncompleteFilters)

            // With only RANGE enabled, for example {RANGE}, the method returns before
            // updateFilters. {RANGE, DEALER} still reaches updateFilters.
            if (state.isEnabled(FilterType.RANGE) &&
                !(state.isEnabled(FilterType.ROUTE) ||
                        state.isEnabled(FilterType.GEOFENCE) || state.isEnabled(FilterType.DEALER))
            ) {
                return
            } else {
                view?.updateFilters()
            }
        }
    }
}
