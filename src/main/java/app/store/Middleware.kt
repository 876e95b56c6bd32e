package app.store

import org.rekotlin.Middleware

/**
 * The store's middleware: the effects and epics of app/bike3, each registered once, in this
 * order.
 */
fun appMiddleware(): List<Middleware<AppState>> = listOf(
)
