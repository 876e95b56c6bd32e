package app.action

import app.store.Action
import java.util.Date

/**
 * Uses java.util.Date, unlike the Joda DateTime in StatsPeriodSelected, and nothing here checks
 * that from precedes till.
 */
class DateRangeSelected(val count: Int, val from: Date, val till: Date) : Action
