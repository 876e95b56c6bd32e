package app.model

/** The one filter type: [filter.FilterType]. */
typealias FilterType = filter.FilterType
