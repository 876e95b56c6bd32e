package navigation

/** The one back-press handler: [base.BackPressHandler]. */
typealias BackPressHandler = base.BackPressHandler
