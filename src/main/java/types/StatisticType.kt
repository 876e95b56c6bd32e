package types

/** The interval the statistics are summed over; query is the value the API takes. */
enum class StatisticType(val query: String) {
    HOURLY("hour"),
    DAILY("day"),
    WEEKLY("week"),
    MONTHLY("month")
}
