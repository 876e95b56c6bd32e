package app.login

/** Kinds of errors that ErrorMapper tells apart. */
enum class ErrorType { AUTH, NETWORK, API, UNKNOWN }
