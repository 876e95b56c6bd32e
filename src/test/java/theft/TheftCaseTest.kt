/*
 * Drives the app through its screens with text commands and checks both the screen text and the
 * records in the backend's store. Each step is a run of tap and type commands, or an await that
 * polls the returned screen text until a predicate holds, so each step depends on the screen the
 * one before left open. The first test expects theft case 1 to be in the store already. The second
 * test builds a case from the bike settings and then reads its stored fields back.
 */
package theft

import dashboard.DashboardTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import preferences.PreferencesProvider

/** A theft reported from the bike settings; a stolen bike opens its case at start-up, shared, then cancelled. */
class TheftCaseTest : DashboardTest() {

    /**
     * Reads case 1's status from the store, so the assertions see what was saved rather than what
     * the screen shows; the !! turns a missing case 1 into a test failure.
     */
    private fun status() = backend.store.find("theft_cases", 1)!!.get("case_status").asString

    @Test
    fun aStolenBikeOpensItsCaseWhichIsSharedAndCancelled() {
        signIn()
        run("tap nav_settings")
        await("settings grid") { it.contains("Switch bike") }
        // Anna switches to her stolen bike (case 1, reported), closes the app and opens it again.
        run("tap Switch bike", "tap Weekend bike", "back")
        // The relaunch is what opens the case dashboard, which the wait below recognises by case
        // 1's /track/1/ link.
        device.launch()
        val case = await("case dashboard") { it.contains("/track/1/") }
        assertTrue(case, case.contains("Weekend bike") && case.contains("20 November 2026"))

        val shared = run("tap action_right")
        assertTrue(shared, shared.contains("android.intent.action.SEND") && shared.contains("Weekend bike (Trail Lite)"))
        // Sharing must store a nonzero share_date; the default 0 passed here is also the value
        // expected after cancelling.
        assertNotEquals(0L, PreferencesProvider.getPreferences(app).getLong("share_date", 0))

        run("tap actions_button", "tap Cancel the report")
        // Not agreed to the recovery terms: nothing is closed.
        run("tap subscribe_button")
        assertEquals("reported", status())
        // With check ticked, the same tap that changed nothing before now moves the case from
        // reported to cancelled.
        run("tap check", "tap subscribe_button")
        await("case closed") { it.contains("Case closed") || it.contains("closed") }
        assertEquals("cancelled", status())
        assertEquals(0L, PreferencesProvider.getPreferences(app).getLong("share_date", 0))
    }

    @Test
    fun theftIsReportedFromTheBikeSettings() {
        signIn()
        run("tap nav_settings")
        await("settings grid") { it.contains("Bike recovery") }
        run("tap Bike recovery")
        await("start") { it.contains("Start report") }
        run("tap Start report")
        await("summary") { it.contains("Complete the details of your bike") }
        // No frame type chosen: the bike details stay incomplete.
        run("tap status_card", "tap save_button")
        // The summary text still showing after save is how the test sees that details without a
        // frame type were not accepted.
        assertTrue(run("screen").contains("Complete the details of your bike"))
        run("tap status_card", "tap frame_male", "type details_input basket|bell", "tap save_button")
        await("owner") { it.contains("Complete your own details") }
        run("tap status_card", "type phone_input 0612345678", "type street_input Main street", "type house_number_input 12",
            "type postal_code_input 3511 AA", "tap save_button")
        await("complete") { it.contains("Complete: send the report") }
        run("tap status_card")
        await("sent") { it.contains("Your report was sent") }
        // single() fails the test unless exactly one case for bike 1 is stored.
        val case = backend.store.where("theft_cases") { it.get("bike_id").asInt == 1 }.single()
        assertEquals("male", case.get("bike_frame_type").asString)
        assertEquals("basket|bell", case.get("additional_details").asString)
        // Street and house number are joined with a space (Main street and 12 give Main street
        // 12), and the postal code is left out.
        assertEquals("Main street 12", case.get("owner_address").asString)
        run("tap Continue")
        await("police help") { it.contains("animation_view") && it.contains("Help me now") }
        run("tap Help me now")
        await("police link") { it.contains("help_text") && it.contains("action_button MaterialButton \"Loading…\"") }
        run("tap Loading…")
        await("case dashboard") { it.contains("theft_case_layout") }
    }
}
