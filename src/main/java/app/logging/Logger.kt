package app.logging

/** The one logger: [logging.Logger]. */
typealias Logger = logging.Logger
