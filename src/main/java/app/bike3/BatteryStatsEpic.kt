/*
 * Middleware that starts battery loads as side effects of two actions and passes every action on
 * unchanged. Each load runs on the io scheduler, returns on the main thread, and dispatches its
 * result or NetworkFailure. Its Disposable goes into AppStore.disposables, so it can be disposed
 * together with the store's other loads.
 */
package app.bike3

import app.action.BatteryStateLoaded
import app.action.BatteryStatisticsLoaded
import app.action.NetworkFailure
import app.action.RefreshBikeAction
import app.action.StatsPeriodSelected
import app.store.AppState
import app.store.AppStore
import com.privalio.ctkit.sdk.service.BatteryService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.rekotlin.Middleware

/**
 * The battery of a bike: a selected period (StatsPeriodSelected, whose count is the bike id) loads
 * its readings, a bike refresh (RefreshBikeAction) its battery now.
 */
val batteryStatsEpic: Middleware<AppState> = { dispatch, _ ->
    { next ->
        { action ->
            when (action) {
                is StatsPeriodSelected -> BatteryService().fetchBatteryStats2(action.count, action.fromDate.toDate(), action.toDate.toDate())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ dispatch(BatteryStatisticsLoaded(it)) }, { dispatch(NetworkFailure(it)) })
                    .let { AppStore.disposables.add(it) }
                is RefreshBikeAction -> BatteryService().fetchCurrentBatteryState2(action.bikeId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ dispatch(BatteryStateLoaded(it)) }, { dispatch(NetworkFailure(it)) })
                    .let { AppStore.disposables.add(it) }
            }
            // Runs for every action once any load has been started, so reducers still see both
            // triggers; results come later as separate actions.
            next(action)
        }
    }
}
