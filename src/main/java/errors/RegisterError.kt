package errors

/** Why a registration step failed. */
enum class RegisterError { WrongBike }
