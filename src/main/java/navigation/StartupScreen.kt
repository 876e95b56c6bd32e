package navigation

/** Where the start-up logic sends the loader screen. */
enum class StartupScreen { CheckToken, SendToPrivacyStatement, DalteMex, Forward, Authentication, UserFound }
