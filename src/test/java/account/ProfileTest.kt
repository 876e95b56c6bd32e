package account

import backend.str
import dashboard.DashboardTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** From the start: the profile as the settings grid opens it, and the country alert of the dashboard. */
class ProfileTest : DashboardTest() {

    /** Deleting the account removes it at the backend, says so and signs out; so for a second rider in the same run. */
    @Test
    fun deleteAccountAndSignOut() {
        signIn()
        val deleted = run("tap nav_settings", "tap Profile", "tap delete_account_button", "wait 1")
        assertTrue(deleted, deleted.contains("account_deleted_text"))
        assertNull(backend.store.find("users", 1))
        run("tap account_deleted_button")
        await("sign-in") { it.contains("login_button") && signedInEmail() == null }
        signInAsBen()
        val second = run("tap nav_settings", "tap Profile", "tap delete_account_button", "wait 1")
        assertTrue(second, second.contains("account_deleted_text"))
        assertNull(backend.store.find("users", 2))
    }

    /** Without a change saving stays off; the name and country are saved. */
    @Test
    fun personalInfo() {
        signIn()
        val info = run("tap nav_settings", "tap Profile", "tap personal_info_button")
        assertTrue(info, info.contains("name_edit AppCompatEditText \"Anna de Vries\"") && info.contains("save_button MaterialButton \"Save\" (disabled)"))
        run("type name_edit Anna Smit", "type country_picker Germany", "tap save_button")
        await("saved") { it.contains("profile_name MaterialTextView \"Anna Smit\"") }
        assertEquals("Anna Smit", user(1).str("name"))
        assertEquals("DE", user(1).str("country"))
    }

    /** A rider without a country gets the alert, which sends nothing without a country and saves the chosen one. */
    @Test
    fun countryAlert() {
        user(1).remove("country")
        signIn()
        val alert = await("country alert") { it.contains("country_alert_text") }
        // The phone tells no country (no SIM): confirm is on all the same, as a picked one must be confirmed.
        assertTrue(alert, alert.contains("confirm_button MaterialButton \"Confirm\"\n"))
        run("tap confirm_button")
        assertNull(user(1).str("country"))
        run("type country_picker Belgium", "tap confirm_button")
        await("country saved") { !it.contains("country_alert_text") }
        assertEquals("BE", user(1).str("country"))
        assertTrue(run("tap nav_settings").contains("Remove bike"))
    }
}
