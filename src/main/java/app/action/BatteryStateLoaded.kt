/*
 * Action carrying the current battery state model for the store.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.CTCurrentBatteryStateModel

class BatteryStateLoaded(val batteryState: CTCurrentBatteryStateModel) : Action
