package model

/** How a driving behaviour report is grouped: by hour of the day or by day of the week. */
enum class DrivingBehaviourType(private val value: String) {
    TIME_OF_DAY("time_of_day"),
    DAY_OF_WEEK("day_of_week");

    fun apiValue(): String = value
}
