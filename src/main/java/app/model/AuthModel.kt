package app.model

/** The forms of the sign-in flow. */
enum class AuthScreen { SignIn, SignUp }

/** A step of signing in or up, as LoginViewModel reports it. */
enum class AuthEvent { SignInStarted, SignedIn, Failed }
