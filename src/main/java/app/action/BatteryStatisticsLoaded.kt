/*
 * Action carrying a list of battery statistics models, possibly empty.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.CTBatteryStatisticsModel

class BatteryStatisticsLoaded(val batteryStatistics: List<CTBatteryStatisticsModel>) : Action
