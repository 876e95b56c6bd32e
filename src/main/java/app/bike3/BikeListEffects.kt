/*
 * Turns bike actions into server requests and follow-up actions for a ReKotlin store.
 * bikeListMiddleware matches each action, starts its side effects and then always forwards the
 * action with next. A bike load ends in BikesLoadedAction, which selects a bike and fetches
 * subscriptions. Selecting a bike stores its id, resets per-bike state and dispatches the fetches
 * keyed by its article number. Every result arrives on the main thread as a new action, and each
 * subscription is added to the shared disposables.
 */
package app.bike3

import account.AccountStore
import actions.ArticleNumberChangedAction
import app.action.BatteryClearAction
import app.action.BikeAction
import app.action.BikeDeleted
import app.action.BikeIdSelectedAction
import app.action.BikeRefreshedAction
import app.action.BikeRemoveAction
import app.action.BikeSelected
import app.action.BikeSetAction
import app.action.BikeUpdatedAction
import app.action.BikesLoadErrorAction
import app.action.BikesLoadedAction
import app.action.BikesResetAction
import app.action.DealerIdChangedEvent
import app.action.DealersRequestedAction
import app.action.FetchAccessoriesAction
import app.action.NewSubscriptionsLoaded
import app.action.PersistBikeIdAction
import app.action.ResetServicesAction
import app.action.ResetTripsAction
import app.action.ResetVehicleAction
import app.action.RideFailed
import app.action.SubscriptionsLoaded
import actions.UpdateBikeAction
import androidx.preference.PreferenceManager
import app.App
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.errorhandling.CTErrorProtocol
import com.privalio.ctkit.sdk.errorhandling.ErrorMapper
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.SubscriptionService
import com.privalio.ctkit.sdk.service.SubscriptionService2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.L
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware
import store.AppState
import store.disposables
import store.mainStore
import app.subscription.SubscriptionChecker

/**
 * Success becomes BikesLoadedAction, which this middleware handles below; failure becomes
 * BikesLoadErrorAction.
 */
private fun loadBikes(dispatch: DispatchFunction) {
    BikeService().fetchAllBikes2()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { dispatch(BikesLoadedAction(it)) },
            { dispatch(BikesLoadErrorAction(it)) })
        .let { disposables.add(it) }
}

/**
 * Sends one subscription request per bike and dispatches all results as a single action. Connected
 * accounts query by IMEI and end in NewSubscriptionsLoaded; otherwise the bike id is queried and
 * the result is SubscriptionsLoaded. A failed request still counts as a response, so that bike is
 * simply left out of the result. An empty list dispatches nothing.
 */
fun loadBikeDetails(bikes: List<Bike>, dispatch: DispatchFunction) {
    var collectedSubscriptions: List<com.privalio.ctkit.sdk.data.CTNewSubscriptionModel> = arrayListOf()
    var collectedSubscriptions2: List<com.privalio.ctkit.sdk.data.CTSubscriptionModel> = arrayListOf()
    // Shared by all requests; the result is dispatched once every bike has answered
    var responseCount = 0
    bikes.forEach {
        // A missing store or account counts as not connected.
        val connected = AccountStore.instance?.account?.isConnected ?: false
        if (connected) {
            // Bikes without an IMEI send no request, which is why the target count excludes them.
            it.imei?.let { imei ->
                SubscriptionService2().fetchSubscriptionsForImei(imei)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // The counter is compared with the bikes that have an IMEI, so the collected
                            // list is dispatched only when the last response arrives. For example,
                            // three bikes give one dispatch after the third reply.
                            responseCount++
                            collectedSubscriptions = collectedSubscriptions + it
                            if (responseCount == bikes.count { b -> b.imei != null }) {
                                dispatch(NewSubscriptionsLoaded(collectedSubscriptions))
                            }
                        },
                        {
                            responseCount++
                            if (responseCount == bikes.count { b -> b.imei != null }) {
                                dispatch(NewSubscriptionsLoaded(collectedSubscriptions))
                            }
                        })
                    .let { disposables.add(it) }
            }
        } else {
            // Every bike sends a request on this path, so the target is bikes.size. The counter is
            // only changed in main-thread callbacks, so its increments cannot interleave.
            SubscriptionService().fetchSubscriptions(it.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    responseCount++
                    collectedSubscriptions2 = collectedSubscriptions2 + it
                    if (responseCount == bikes.size) {
                        dispatch(SubscriptionsLoaded(collectedSubscriptions2))
                    }
                }, {
                    responseCount++
                    if (responseCount == bikes.size) {
                        dispatch(SubscriptionsLoaded(collectedSubscriptions2))
                    } })
                .let { disposables.add(it) }
        }
    }
}

/**
 * The returned bike is dispatched as both BikeUpdatedAction and BikeDeleted; a failure becomes
 * RideFailed.
 */
private fun updateBike(bike: Bike, dispatch: DispatchFunction) {
    BikeService().updateBike(bike)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ dispatch(BikeUpdatedAction(it)); dispatch(BikeDeleted(it)) }, { dispatch(RideFailed(it)) })
        .let { disposables.add(it) }
}

/**
 * Refetches one bike and dispatches it the same way updateBike does. On failure, a protocol error
 * with the not-found code removes the bike, any other protocol error is ignored, and other errors
 * become RideFailed.
 */
private fun loadBikeById(id: Int, dispatch: DispatchFunction) {
    BikeService().fetchBike(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dispatch(BikeUpdatedAction(it)); dispatch(BikeDeleted(it))
            }, {
                val error = ErrorMapper.map(it)
                if (error is CTErrorProtocol) {
                    // A bike that no longer exists on the server is removed locally
                    val protocolError = ErrorMapper.map(error) as CTErrorProtocol
                    if (protocolError.code == "api.error.404.not-found") {
                        mainStore.dispatch(BikeRemoveAction(id))
                    }
                } else {
                    dispatch(RideFailed((it)))
                }
            })
            .let { disposables.add(it) }
}


/**
 * Side effects run before next(action), so getState inside a branch still returns the state from
 * before this action is reduced.
 */
val bikeListMiddleware: Middleware<AppState> = { dispatch, getState -> { next -> { action ->

    when (action) {
        is BikeSetAction -> {
            L.e("♻️♻️ ${action.bike.name} has been selected. Reset states ♻️♻️")
            val context = App.appContext()
            if (context != null) {
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                // apply() writes asynchronously. BikesLoadedAction reads this key back after the
                // next load. Without a context the id is not saved.
                sharedPreferences.edit().putInt("selected_bike_id", action.bike.id).apply()
            }

            dispatch(ResetVehicleAction())
            dispatch(ResetServicesAction())
            dispatch(ResetTripsAction())
            dispatch(BatteryClearAction())
            dispatch(FetchAccessoriesAction(action.bike.articleNumber))
            // bikeTypeMiddleware turns BikeAction into a bike type request. A bike with no article
            // number passes a fixed fallback string, so a request is still made.
            dispatch(BikeAction(action.bike.articleNumber ?: "9999999"))
            dispatch(BikeIdSelectedAction(action.bike.id))
            dispatch(PersistBikeIdAction(action.bike.id))
            SubscriptionChecker.check(action.bike)
            dispatch(BikeRefreshedAction(action.bike))
            dispatch(ArticleNumberChangedAction(action.bike.articleNumber))
        }
        is BikeUpdatedAction -> {
            // Without a dealer id, DealersRequestedAction is dispatched, and theftMiddleware
            // answers it with a theft case fetch.
            action.bike.dealerId?.let { id ->
                mainStore.dispatch(DealerIdChangedEvent(id))
            } ?: dispatch(
                DealersRequestedAction(
                    action.bike
                )
            )
        }
        is BikesResetAction -> {
            loadBikes(dispatch)
        }
        is BikesLoadedAction -> {
            val context = App.appContext()
            val lastSelectedBikeId = if (context != null) {
                PreferenceManager.getDefaultSharedPreferences(context).getInt("selected_bike_id", 0)
            } else {
                null
            }
            // Keeps the stored bike if it is still in the list, or else takes the first one. For
            // example, stored id 7 with bikes 3 and 7 selects 7, while stored id 5 selects 3. With
            // no context the id is null and the search always misses.
            val defaultBike = action.bikes.find { lastSelectedBikeId != null && it.id == lastSelectedBikeId } ?: action.bikes.firstOrNull()
            defaultBike?.let { dispatch(BikeSetAction(it)) }
            loadBikeDetails(action.bikes, dispatch)
        }
        is BikeSelected -> {
            loadBikeById(action.bike.id, dispatch)
        }
        is UpdateBikeAction -> {
                updateBike(action.bike, dispatch)
        }
        is BikeRemoveAction -> {
            // The removed bike is still in the state, because next has not run yet, so it is
            // filtered out here. If no bikes remain, nothing is selected.
            val bikeList = getState()?.bikeState?.bikes
            val newList = bikeList?.filter { it.id != action.id }
            if (newList != null && newList.isNotEmpty()) {
               dispatch(BikeSetAction(newList.first()))
            }
        }
    }
    next(action)
}}}
