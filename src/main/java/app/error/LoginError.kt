package app.error

/** Why signing in or up failed, as the sign-in form tells it. */
enum class LoginError { IncorrectUsernamePassword, NoInternet, UsernameTaken, CommunicationFail }
