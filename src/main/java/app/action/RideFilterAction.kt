/*
 * Carries ride filters, a page number and an optional Date as one action.
 */
package app.action

import org.rekotlin.Action
import app.bike3.FilterType
import java.util.Date

class RideFilterAction(val filters: List<FilterType>, val page: Int, val date: Date?) : Action
