package app.errorlogging

/** The error screen, [app.error.ErrorFragment]. */
typealias ErrorFragment = app.error.ErrorFragment
