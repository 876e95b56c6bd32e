/*
 * Wraps a list of Statistics in one ReKotlin action for store dispatch.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.Statistic

class StatisticsLoadedAction(val statistics: List<Statistic>) : Action
