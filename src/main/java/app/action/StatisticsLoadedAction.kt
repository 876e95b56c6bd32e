package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.Statistic

/**
 * The statistics list is non-null, and an empty list is accepted.
 */
class StatisticsLoadedAction(val payload: List<Statistic>) : a_2
