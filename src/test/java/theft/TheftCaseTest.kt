package theft

import account.AccountTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import preferences.PreferencesProvider

/** J23: a stolen bike opens its case at start-up; the case is shared, then cancelled through the recovery wall. */
class TheftCaseTest : AccountTest() {

    private fun status() = backend.store.find("theft_cases", 1)!!.get("case_status").asString

    @Test
    fun aStolenBikeOpensItsCaseWhichIsSharedAndCancelled() {
        // Anna's last selected bike was her stolen one (case 1, reported).
        PreferencesProvider.getPreferences(app).edit().putInt("selected_bike_id", 2).commit()
        device.launch()
        run("tap login_button", "type email_input anna@example.com", "type password_input anna-pass", "tap submit_button")
        val case = await("case dashboard") { it.contains("/track/1/") }
        assertTrue(case, case.contains("Weekend bike") && case.contains("20 November 2026"))

        val shared = run("tap action_right")
        assertTrue(shared, shared.contains("android.intent.action.SEND") && shared.contains("Weekend bike (Trail Lite)"))
        assertNotEquals(0L, PreferencesProvider.getPreferences(app).getLong("share_date", 0))

        run("tap actions_button", "tap Cancel the report")
        // Not agreed to the recovery terms: nothing is closed.
        run("tap subscribe_button")
        assertEquals("reported", status())
        run("tap check", "tap subscribe_button")
        await("case closed") { it.contains("Case closed") || it.contains("closed") }
        assertEquals("cancelled", status())
        assertEquals(0L, PreferencesProvider.getPreferences(app).getLong("share_date", 0))
    }
}
