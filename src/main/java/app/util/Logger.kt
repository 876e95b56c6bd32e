package app.util

/** The one logger: [logging.Logger]. */
typealias Logger = logging.Logger
