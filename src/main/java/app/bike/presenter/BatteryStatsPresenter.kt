/*
 * Keeps a battery statistics screen in step with the battery slice of the app store. On attach it
 * subscribes through a selector that forwards only battery states unequal to the previous one,
 * then dispatches the bike id captured at construction. Each loaded, error-free, non-loading state
 * is copied into fields and pushed to the view by updateView. requestStatistics dispatches a time
 * window and then a refresh for the bike selected at call time, and detachView unsubscribes before
 * the base class detaches.
 */
package app.bike.presenter

import batteryview.BatteryStatsView
import app.AppState
import app.AppStore
import app.action.BikeIdSelectedAction
import app.action.RefreshBikeAction
import app.action.StatsPeriodSelected
import app.state.BatteryState
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.CTBatteryStatisticsModel
import com.privalio.ctkit.sdk.data.CTCurrentBatteryStateModel
import org.joda.time.DateTime

class BatteryStatsPresenter:BasePresenter2<BatteryStatsView>(), StoreSubscriber<BatteryState> {

    private var chargeLevel:Int = 0
    private var temperature: Int = 0
    private var voltage: Int = 0
    private var statistics:List<CTBatteryStatisticsModel>?= null
    private var currentBatteryState:CTCurrentBatteryStateModel? = null
    /**
     * Captured once in init from the selected bike; it stays null if no bike was selected then,
     * and attach then dispatches nothing.
     */
    private var bikeId:Int?= null

    companion object {
        private fun bikeStateSelector(appState: Subscription<AppState>): Subscription<BatteryState> {
            return appState.select(Companion::selectBikeState).
                    distinctUntilChanged(Companion::isSameState)
        }

        private fun selectBikeState(appState: AppState): BatteryState {
            return appState.batteryState()
        }

        /**
         * Structural equality decides, so an equal state produces no onStateChanged call.
         */
        private fun isSameState(oldState: BatteryState, newState: BatteryState): Boolean {
            return oldState == newState
        }
    }

    init {
        val bike = AppStore.instance.state().bikesState().selectedBike()
        bike?.let {
            bikeId = it.id
        }
    }

    private fun subscribeToStore() {
        // Called from attach after attachView, so the view is already set when states arrive.
        AppStore.instance.subscribe(this, BatteryStatsPresenter.Companion::bikeStateSelector)
    }

    override fun detachView() {
        // Unsubscribing first stops state callbacks before the base class detaches the view.
        AppStore.instance.unsubscribe(this)
        super.detachView()
    }



    override fun updateView() {
        // Statistics and current state are shown only once received, while the three numbers are
        // always sent and read 0 before any loaded state.
        statistics?.let { view?.showStatistics(it) }
        currentBatteryState?.let { view?.showCurrentBatteryState(it) }
        view?.showChargeLevel(chargeLevel)
        view?.showTemperature(temperature)
        view?.showVoltage(voltage)


    }

    override fun onStateChanged(state: BatteryState) {
        // States that are loading, carry an error or are not yet loaded are ignored, so the last
        // shown values stay on screen.
        if (!state.isLoading && state.error == null) {

           if (state.isLoaded) {
               // A null currentState keeps the one stored earlier, whereas statistics is
               // overwritten even when the new value is null.
               state.currentState?.let {
                   currentBatteryState = it
               }
                statistics = state.statistics
                chargeLevel = state.chargeLevel
                temperature = state.temperature
                voltage = state.voltage
               updateView()
            }
        }
    }

    override fun attach(view: BatteryStatsView) {
        super.attachView(view)
        subscribeToStore()
        // Dispatched after subscribing, so battery state changes caused by this action reach
        // onStateChanged.
        bikeId?.let {
            AppStore.instance.dispatch(BikeIdSelectedAction(it))
        }
    }

    /**
     * Reads the bike selected at call time rather than the id stored in init; with no selected
     * bike nothing is dispatched.
     */
    fun requestStatistics(lastHour:Boolean) {
        val bike = AppStore.instance.state().bikesState().selectedBike()
        bike?.let {
            val bikeId = it.id
            val from: DateTime

            AppStore.instance.apply {
                if (lastHour) {
                    from = DateTime.now().minusHours(1)
                    dispatch(StatsPeriodSelected(bikeId, from, DateTime.now()))
                } else {
                    // The window spans 23 hours 59 minutes ending now, e.g. a call at 12:00 starts
                    // the window at 12:01 the previous day.
                    from = DateTime.now().minusHours(24).plusMinutes(1)
                    dispatch(StatsPeriodSelected(bikeId, from, DateTime.now()))
                }

                // In both branches the refresh is dispatched after the period selection.
                dispatch(RefreshBikeAction(bikeId))
            }
        }
    }

}
