package app.auth.contract

/** The buttons of the sign-in overview. */
interface OverviewCallbacks {
    fun onCreateAccount()
    fun onLogin()
}

/** What a host hands to the sign-in overview. */
interface OverviewViewModel

/** The confirmation of password recovery. */
interface RecoveryCallbacks {
    fun onClose()
}
