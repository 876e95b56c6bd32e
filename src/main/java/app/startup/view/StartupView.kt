package app.startup.view

/** The screen that asked for the account's deletion: told how the request ended. */
interface StartupView {
    fun showError(error: Throwable)
    fun onStartSucceeded()
}
