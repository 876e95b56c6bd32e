package app.filter

/** The one filter type: [filter.FilterType]. */
typealias FilterType = filter.FilterType
