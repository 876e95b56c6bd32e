package dashboard

import account.AccountTest

/**
 * The dashboard from the app's start (account.AccountTest: the backend stand-in's sample data,
 * start.Device): Anna has two bikes, the second reported stolen; Ben has his own bike and Anna's
 * first, shared with him.
 */
abstract class DashboardTest : AccountTest() {

    /** Signs in by typing on the start screen and waits for the dashboard's tabs. */
    protected open fun signIn(email: String = "anna@example.com", password: String = "anna-pass"): String {
        typeSignIn(email, password)
        return await("dashboard") { it.contains("nav_settings") }
    }

    /** Signs Ben in: he has not accepted the terms yet, so he accepts them on the way to the dashboard. */
    protected fun signInAsBen(): String {
        typeSignIn("ben@example.com", "ben-pass")
        await("terms") { it.contains("terms_checkbox") }
        run("tap terms_checkbox", "tap continue_button")
        return await("dashboard") { it.contains("nav_settings") }
    }

    private fun typeSignIn(email: String, password: String) {
        device.launch()
        await("sign-in") { it.contains("login_button") }
        run("tap login_button", "type email_input $email", "type password_input $password", "tap submit_button")
    }

    protected fun row(table: String, id: Any) = backend.store.find(table, id)!!
}
