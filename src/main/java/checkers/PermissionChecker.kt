package checkers

/** The troubleshooting checks' name of [app.check.AvailabilityChecker]. */
typealias PermissionChecker = app.check.AvailabilityChecker
