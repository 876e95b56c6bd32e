package checks

/** The three steps of the troubleshooting chain, in the order they run (also the cards' types). */
enum class CheckStep { Device, System, Bike }

/** Where one step of the chain stands. */
enum class CheckStatus { Checking, Queued, NotStarted, Ok, IssuesFound, Paused, ApiError }

/** The phone checks of the Device step, and the System step's own item. */
enum class StatusCheckType { Internet, Bluetooth, Permission, AppVersion, System }
