package app.util

/** The one io scheduler helper: [app.rx.IoScheduler]. */
typealias IoScheduler = app.rx.IoScheduler
