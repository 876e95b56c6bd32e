package app.analytics

/** The one analytics stand-in: [analytics.Analytics]. */
typealias Analytics = analytics.Analytics

typealias AnalyticsEvent = analytics.AnalyticsEvent
