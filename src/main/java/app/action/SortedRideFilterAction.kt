/*
 * Carries an optional Date, an optional FilterData sort and a filter list as one action.
 */
package app.action

import org.rekotlin.Action
import app.bike3.FilterType
import app.bike3.FilterData
import java.util.Date

class SortedRideFilterAction(val date: Date?, val sort: FilterData?, val filters: List<FilterType>) : Action
