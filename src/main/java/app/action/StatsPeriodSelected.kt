/*
 * Action carrying a count and the Joda-Time start and end dates of a statistics period.
 */
package app.action

import app.store.Action
import org.joda.time.DateTime

class StatsPeriodSelected(val count: Int, val fromDate: DateTime, val toDate: DateTime) : Action
