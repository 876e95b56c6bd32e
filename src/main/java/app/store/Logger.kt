package app.store

/** The one logger: [logging.Logger]. */
typealias Logger = logging.Logger
