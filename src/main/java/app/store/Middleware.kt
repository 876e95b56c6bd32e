package app.store

import app.bike3.BikeStatisticsEpic
import app.bike3.FirebaseSetupEpic
import app.bike3.SelvoVoEpic
import app.bike3.StatisticsRangeEpic
import app.bike3.activityEpic
import app.bike3.bikeListMiddleware
import app.bike3.bikeTypeMiddleware
import app.bike3.dashboardEpic
import app.bike3.dealerListEpic
import app.bike3.getBikeFeaturesMiddleware
import app.bike3.getBikeStateMiddleware
import app.bike3.getDealerMiddleware
import app.bike3.getDrivingReportsMiddleware
import app.bike3.getGeofenceMiddleware
import app.bike3.notificationSettingsEpic
import app.bike3.rideEpic
import app.bike3.statsEpic
import app.bike3.subscriptionEpic
import app.bike3.summaryEpic
import app.bike3.theftMiddleware
import app.bike3.userEpic
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware

/**
 * The store's middleware: the effects and epics of app/bike3, each registered once, in this
 * order.
 */
fun appMiddleware(): List<Middleware<AppState>> = listOf(
    userEpic,
    bikeListMiddleware,
    bikeTypeMiddleware,
    getBikeFeaturesMiddleware(),
    withState(getBikeStateMiddleware()),
    getDealerMiddleware(),
    dealerListEpic,
    subscriptionEpic,
    dashboardEpic,
    activityEpic,
    getGeofenceMiddleware(),
    notificationSettingsEpic,
    rideEpic,
    statsEpic,
    summaryEpic,
    withState(BikeStatisticsEpic.getMiddleware()),
    withState(StatisticsRangeEpic.getMiddleware()),
    withState(getDrivingReportsMiddleware()),
    withState(SelvoVoEpic.getMiddleware()),
    theftMiddleware,
    app.bike3.batteryStatsEpic,
    withState(FirebaseSetupEpic.getEpic())
)

/** An epic written against a getState that never returns null (the store always has a state). */
private fun <S> withState(epic: (DispatchFunction, () -> S) -> (DispatchFunction) -> DispatchFunction): Middleware<S> =
    { dispatch, getState -> epic(dispatch) { getState()!! } }
