package app.statistics

/** The interval statistics are summed over: [types.StatisticType]. */
typealias StatisticType = types.StatisticType
