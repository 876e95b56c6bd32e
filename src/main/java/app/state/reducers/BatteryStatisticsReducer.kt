/*
 * Turns battery actions into a new BatteryState, starting from the factory default when none
 * exists. The statistics branch fills gaps in battery percentages and sums charging, ride and idle
 * seconds. The battery-state branch replaces only batteryState, and a clear action resets
 * everything.
 */
package app.state.reducers

import app.action.BatteryClearAction
import app.action.BatteryStateLoaded
import app.action.BatteryStatisticsLoaded
import app.action.NetworkFailure
import app.action.StatsPeriodSelected
import app.state.BatteryState
import app.state.BatteryStatisticsStateFactory
import app.store.Action
import com.privalio.ctkit.sdk.data.CTBatteryStatisticsModel

object BatteryStatisticsReducer {
    fun reduce(action: Action, state: BatteryState?): BatteryState {
        @Suppress("NAME_SHADOWING") var state = state
        if (state == null) {
            state = BatteryStatisticsStateFactory.create()
        }
        if (action is StatsPeriodSelected) {
            return state!!.copy(isLoading = true, isLoaded = false, error = null)
        }
        if (action is BatteryStatisticsLoaded) {
            var chargingTotal = 0
            var rideTotal = 0
            // Gaps take the last percentage seen, starting from the first non-null one: [null, 50,
            // null, 30] becomes [50, 50, 50, 30], and an all-null list becomes all zeros. Null
            // percentages on the input models are also overwritten in place.
            var min = action.batteryStatistics.firstOrNull {
                it.batteryPercentage != null
            }?.batteryPercentage ?: 0
            val modifiedBatteryStatistics = action.batteryStatistics.map {
                chargingTotal += it.secondsCharging
                rideTotal += it.secondsInRide
                if (it.batteryPercentage == null) it.batteryPercentage = min
                else min = it.batteryPercentage ?: 0
                CTBatteryStatisticsModel(
                    it.date,
                    min,
                    it.charging,
                    it.secondsInRide,
                    it.secondsCharging
                )
            }
            // Ride seconds are rounded down to whole minutes, so 125 becomes 120.
            rideTotal = (rideTotal - (rideTotal % 60))

            // Idle is 900 seconds per entry minus ride time: four entries with 120 ride seconds
            // give 3600 - 120 = 3480.
            val idle = action.batteryStatistics.count() * 900 - rideTotal

            return state!!.copy(
                isLoading = false,
                isLoaded = true,
                statistics = modifiedBatteryStatistics,
                batteryState = state!!.batteryState,
                secondsCharging = chargingTotal,
                secondsInRide = rideTotal,
                secondsIdle = idle
            )
        }
        if (action is BatteryStateLoaded) {
            return state!!.copy(
                isLoading = false,
                isLoaded = true,
                statistics = state!!.statistics,
                batteryState = action.batteryState,
                secondsCharging = state!!.secondsCharging,
                secondsInRide = state!!.secondsInRide,
                secondsIdle = state!!.secondsIdle
            )
        }
        if (action is NetworkFailure) {
            return state!!.copy(
                isLoading = false,
                isLoaded = false,
                error = action.error
            )
        }
        if (action is BatteryClearAction) {
            return BatteryStatisticsStateFactory.create()
        }
        return state!!
    }
}
