package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.CTBatteryStatisticsModel
import com.privalio.ctkit.sdk.data.CTCurrentBatteryStateModel

/** Battery statistics of the selected bike with their time totals, and its current battery state. */
data class BatteryState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val error: Throwable?,
    val statistics: List<CTBatteryStatisticsModel>,
    val batteryState: CTCurrentBatteryStateModel?,
    val secondsCharging: Int,
    val secondsInRide: Int,
    val secondsIdle: Int
) : ViewState {
    val currentState: CTCurrentBatteryStateModel? get() = batteryState

    fun isUpdating() = isLoading
    fun isReady() = isLoaded
    fun error() = error

    /** The battery readings of the selected period (a ride); null when there are none. */
    fun ride(): List<CTBatteryStatisticsModel>? = statistics.ifEmpty { null }
    val chargeLevel: Int get() = batteryState?.batteryPercentage ?: 0
    val temperature: Int get() = batteryState?.temperature ?: 0
    val voltage: Int get() = batteryState?.voltage ?: 0
}

object BatteryStatisticsStateFactory {
    fun create() = BatteryState(false, false, null, emptyList(), null, 0, 0, 0)
}
