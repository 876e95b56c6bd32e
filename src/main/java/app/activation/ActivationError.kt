package app.activation

/** Why registering a bike failed: too many attempts, or any other error. */
enum class ActivationError { TooManyRequests, StandardError }
