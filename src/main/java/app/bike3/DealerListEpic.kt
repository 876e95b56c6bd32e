/*
 * On a FilterResetAction, requests the subscriptions for the action's dealerId and dispatches
 * SubscriptionsLoadedAction with the list, or DealerErrorAction with the error; every action is
 * then passed on to next.
 */
package app.bike3

import org.rekotlin.Action as a_2
import app.action.DealerErrorAction
import app.action.FilterResetAction
import app.action.SubscriptionsLoadedAction
import app.store.AppState
import app.store.AppStore
import com.privalio.ctkit.sdk.data.Subscription
import com.privalio.ctkit.sdk.service.SubscriptionService

/**
 * a_2 is the name under which Action is imported here; the state getter is unused.
 */
val dealerListEpic: ((a_2) -> Unit, () -> AppState?) -> ((action: a_2) -> Unit) -> (action: a_2) -> Unit =
        { dispatch: (a_2) -> Unit, _: () -> AppState? ->

            { next: (a_2) -> Unit ->

                { action: a_2 ->

                    when(action) {

                        is FilterResetAction -> {
                            fetchDealers(action.dealerId, dispatch)
                        }
                        else -> {}

                    }

                    next(action)

                }
            }
        }

private fun fetchDealers(dealerId: Int, dispatch: (a_2) -> Unit)
{
    // A new SubscriptionService is created for each request.
    val service = SubscriptionService()
    val f = { subscriptions: List<Subscription> -> dispatch(SubscriptionsLoadedAction(subscriptions)) }
    // The fetch runs on the io scheduler and its result is handled on the main thread, where
    // dispatch is called.
    val obs = service.fetchSubscriptions(dealerId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                    f,
                    { dispatch(DealerErrorAction(it)) }
            )
    // Added to the shared AppStore.disposables collection.
    AppStore.disposables.add(obs)
}
