package batteryview

import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.CTBatteryStatisticsModel
import com.privalio.ctkit.sdk.data.CTCurrentBatteryStateModel

/** The battery of the selected bike: charge, temperature, voltage and the recent readings. */
interface BatteryStatsView {
    fun showBike(bike: Bike)
    fun showStatistics(statistics: List<CTBatteryStatisticsModel>)
    fun showCurrentBatteryState(state: CTCurrentBatteryStateModel)
    fun showChargeLevel(level: Int)
    fun showTemperature(temperature: Int)
    fun showVoltage(voltage: Int)
}
