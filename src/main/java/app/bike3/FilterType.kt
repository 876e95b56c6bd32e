package app.bike3

/** The one filter type: [filter.FilterType]. */
typealias FilterType = filter.FilterType
