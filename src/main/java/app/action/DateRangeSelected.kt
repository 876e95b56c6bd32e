package app.action

import app.store.Action
import java.util.Date

/**
 * Uses java.util.Date, unlike the Joda DateTime in StatsPeriodSelected, and nothing here checks
 * that from precedes till.
 */
class DateRangeSelected(val count: Int, val from: Date, val till: Date) : Action {
    /** The bike the range is for (its id is passed as count). */
    fun id() = count
    fun from() = from
    fun till() = till
}
