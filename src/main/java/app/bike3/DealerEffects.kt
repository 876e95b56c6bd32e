/*
 * Middleware that turns dealer actions into DealerService requests and dispatches each outcome as
 * a new action. DealerIdChangedEvent, DealersClearAction, LinkDealersLoadAction and
 * DealersPageResetAction each start one request; all run on an IO thread, deliver on the main
 * thread and register their subscription with AppStore. Paging drives itself: each loaded page
 * dispatches DealersClearAction for the next page, which re-enters this middleware, until the
 * record count is passed and DealersEmptyAction is sent. Every action, handled or not, is
 * forwarded to next.
 */
package app.bike3

import app.action.BikeRefreshedAction
import app.action.BikeSetAction
import app.action.DealerIdChangedEvent
import app.action.DealerLoadedAction
import app.action.DealerUpdatedAction
import app.action.DealersClearAction
import app.action.DealersEmptyAction
import app.action.DealersLoadErrorAction
import app.action.DealersLoadedAction
import app.action.DealersPageErrorAction
import app.action.DealersPageResetAction
import app.action.DealersFailAction
import app.action.DealersSetFilterAction
import app.action.LinkDealersLoadAction
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.service.DealerService
import redux.Action
import store.AppState
import store.AppStore

/**
 * Loads one page of PAGE_SIZE dealers and decides from the response's meta whether another page
 * follows.
 */
private fun loadDealersPage(dispatch: (Action) -> Unit, page: Int) {
    val disposable = DealerService().fetchDealersPage(page, DealerService.PAGE_SIZE)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                // The page's data is dispatched before the next-page request, so reducers receive
                // pages in order.
                dispatch(DealersLoadedAction(it))

                // Request the next page while records remain
                if (it.meta.limit * page <= it.meta.totalRecords) {

                    // With limit 20 and totalRecords 45, page 1 (20 <= 45) and page 2 (40 <= 45)
                    // each request another page, and page 3 (60 > 45) ends with
                    // DealersEmptyAction. When limit times page equals totalRecords exactly, one
                    // more page is still requested.
                    dispatch(DealersClearAction(page + 1))
                } else {
                    dispatch(DealersEmptyAction())
                }
            }, {
                // A failed page stops the paging chain, and the error is dispatched as
                // DealersSetFilterAction.
                dispatch(DealersSetFilterAction(it))
            })

    AppStore.instance().addDisposable(disposable)
}

/**
 * Fetches the dealer's bike, but on success dispatches the dealer that was passed in, and the
 * response value is not used.
 */
private fun loadDealerBike(bikeId: Int, dealer: Dealer, dispatch: (Action) -> Unit) {

    val disposable = DealerService().fetchDealerBike(dealer.id, bikeId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                dispatch(DealerLoadedAction(dealer))
            }, {
                dispatch(DealersLoadErrorAction(it))
            })


    AppStore.instance().addDisposable(disposable)
}

/**
 * Fetches dealers for the given id and dispatches the result as DealerUpdatedAction, or
 * DealersFailAction on error.
 */
private fun loadDealers(id: Int, dispatch: (Action) -> Unit) {
    val disposable = DealerService().fetchDealers(id)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                dispatch(DealerUpdatedAction(it))
            }, {
                dispatch(DealersFailAction(it))
            })

    AppStore.instance().addDisposable(disposable)
}

/**
 * Fetches a single bike by id; success dispatches BikeSetAction and failure dispatches
 * DealersPageErrorAction.
 */
private fun loadBike(bikeId: Int, dispatch: (Action) -> Unit) {
    val disposable = DealerService().fetchBike(bikeId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                dispatch(BikeSetAction(it))
            }, {
                dispatch(DealersPageErrorAction(it))
            })

    AppStore.instance().addDisposable(disposable)
}


private val dealerEffects: ((Action) -> Unit, () -> AppState?) -> ((Action) -> Unit) -> (Action) -> Unit =
        { dispatch, _ ->
            { next ->
                { action ->
                    when (action) {
                        is DealerIdChangedEvent -> {
                            loadDealers(action.id, dispatch)
                        }
                        is DealersClearAction -> {
                            // The page number carried by the action is the page to fetch,
                            // including the follow-up pages requested by loadDealersPage.
                            val pageIndex = action.page
                            loadDealersPage(dispatch, pageIndex)
                        }
                        is LinkDealersLoadAction -> {
                            // The bike id and dealer both come from the action payload, and the
                            // dealer is echoed back in DealerLoadedAction.
                            val bikeId = action.payload.bikeId
                            val dealer = action.payload.dealer
                            loadDealerBike(bikeId, dealer, dispatch)
                        }

                        is DealersPageResetAction -> {
                            // Leads to BikeSetAction, which BikeListEffects answers with
                            // BikeRefreshedAction (turning that back into BikeSetAction looped).
                            loadBike(action.bikeId, dispatch)
                        }

                    }
                    // Forwarding does not wait for any request, so reducers see the triggering
                    // action before its result.
                    next(action)
                }
            }
        }


fun getDealerMiddleware(): ((Action) -> Unit, () -> AppState?) -> ((Action) -> Unit) -> (Action) -> Unit {
    return dealerEffects
}
