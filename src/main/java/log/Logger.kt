package log

/** The one logger: [logging.Logger]. */
typealias Logger = logging.Logger
