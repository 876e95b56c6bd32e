package analytics

import logging.Logger

/**
 * Stand-in for the analytics service: no analytics backend is connected, so events, screens and
 * user properties are recorded in memory and logged. Reached as analytics.Analytics,
 * app.analytics.Analytics, app.util.Analytics, context.Analytics and analytics.ScreenTracker.
 */
object Analytics {

    /** One recorded call: an event or screen name with its properties. */
    data class Entry(val kind: String, val name: String, val properties: Map<String, Any?> = emptyMap())

    private val recorded = mutableListOf<Entry>()

    /** What was recorded so far, oldest first. */
    val entries: List<Entry>
        @Synchronized get() = ArrayList(recorded)

    private val userProperties = mutableMapOf<String, String>()

    @JvmStatic
    val instance: Analytics
        get() = this

    /** Whether an analytics backend takes the events; in this stand-in none does. */
    var enabled = false

    var reviewDisabled = false

    @Synchronized
    private fun record(kind: String, name: String, properties: Map<String, Any?> = emptyMap()) {
        recorded.add(Entry(kind, name, properties))
        Logger.d("analytics $kind: $name ${if (properties.isEmpty()) "" else properties.toString()}")
    }

    fun isEnabled(): Boolean = enabled

    fun isReviewDisabled(): Boolean = reviewDisabled

    fun track(name: String) = record("event", name)

    fun track(event: AnalyticsEvent) = record("event", event.key)

    fun track(event: AnalyticsEvent, properties: Map<String, Any?>) = record("event", event.key, properties)

    fun trackEvent(name: String) = record("event", name)

    fun trackEvent(event: AnalyticsEvent) = record("event", event.key)

    fun trackEvent(event: AnalyticsEvent, properties: Map<String, Any?>) = record("event", event.key, properties)

    fun logEvent(name: String) = record("event", name)

    fun logEvent(event: AnalyticsEvent) = record("event", event.key)

    fun logEvent(event: AnalyticsEvent, properties: Map<String, Any?>) = record("event", event.key, properties)

    fun trackAction(name: String) = record("event", name)

    fun trackScreen(name: String) = record("screen", name)

    fun logScreen(name: String) = record("screen", name)

    fun screen(name: String) = record("screen", name)

    fun trackPage(name: String) = record("screen", name)

    @Synchronized
    fun setUserProperty(key: AnalyticsKey, value: String) {
        userProperties[key.key] = value
        record("user_property", key.key, mapOf("value" to value))
    }
}

/** Tracks screens; the same object as [Analytics]. */
typealias ScreenTracker = Analytics
