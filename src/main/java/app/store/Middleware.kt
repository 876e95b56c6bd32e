package app.store

import app.action.RemoveBikeByIdAction
import app.action.RemoveBikeByImeiAction
import app.bike3.dashboardEpic
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware

/**
 * The store's middleware: the effects and epics of app/bike3, each registered once, in this
 * order.
 */
fun appMiddleware(): List<Middleware<AppState>> = listOf(
    removeBikeByImei,
    dashboardEpic,
    app.bike3.batteryStatsEpic
)

/** An epic written against a getState that never returns null (the store always has a state). */
@Suppress("unused")
private fun <S> withState(epic: (DispatchFunction, () -> S) -> (DispatchFunction) -> DispatchFunction): Middleware<S> =
    { dispatch, getState -> epic(dispatch) { getState()!! } }

/** SubscriptionChecker removes a bike by its IMEI: that is the removal of the bike with that IMEI. */
private val removeBikeByImei: Middleware<AppState> = { dispatch, getState ->
    { next ->
        { action ->
            if (action is RemoveBikeByImeiAction) {
                getState()?.bikeState?.bikes?.firstOrNull { it.imei == action.imei }
                    ?.let { dispatch(RemoveBikeByIdAction(it.id)) }
            }
            next(action)
        }
    }
}
