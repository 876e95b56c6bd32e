package app.action

import I9.a_2
import app.bike3.FilterType
import app.bike3.FilterData
import java.util.Date

/**
 * date and sort may be null; filters is always required.
 */
class SortedRideFilterAction(val date: Date?, val sort: FilterData?, val filters: List<FilterType>) : a_2
