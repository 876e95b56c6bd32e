package theft

import dashboard.DashboardTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sharing, emergency contacts and notification settings from the dashboard's settings grid, signed in as Anna (her first bike, shared with Ben; Carla's invite open) or Ben. */
class SettingsJobsTest : DashboardTest() {

    private fun invite(id: String) = backend.store.table("invites").first { it.get("id").asString == id }

    private fun settings(name: String): String {
        signIn()
        run("tap nav_settings")
        await("settings grid") { it.contains(name) }
        return run("tap $name")
    }

    @Test
    fun friendsAreAcceptedAndRevoked() {
        settings("Share bike")
        val list = await("friend list") { it.contains("Carla Smit") && it.contains("Ben Jansen") }
        assertTrue(list, list.contains("Requests"))
        run("tap accept_button")
        await("accepted") { invite("inv-2").get("invite_status").asString == "accepted" }
        run("tap Ben Jansen", "tap revoke_button")
        await("revoked") { backend.store.find("invites", "inv-1")?.get("invite_status")?.asString != "accepted" }
    }

    @Test
    fun theOwnerSharesTheInviteLinkTheBackendHolds() {
        signInAsBen()
        run("tap nav_settings")
        await("settings grid") { it.contains("Share bike") }
        // Ben's bike at start is Anna's, shared with him: only its owner shares it.
        assertTrue(run("tap Share bike").contains("Only the owner of the bike"))
        run("tap notice_close", "tap Switch bike", "tap Ben's bike")
        await("his own bike") { it.contains("TextView \"Ben's bike\"") }
        run("tap Share bike")
        val link = await("invite link") { it.contains("/invite/") }
        val code = row("bikes", 3).get("invite_code").asString
        assertTrue(link, link.contains("/invite/$code\""))
        val shared = run("tap share_button")
        assertTrue(shared, shared.contains("android.intent.action.SEND") && shared.contains("/invite/$code"))
        run("tap remove_link_button")
        await("link removed") { row("bikes", 3).get("invite_code") == null && it.contains("load_link_button") }
    }

    @Test
    fun emergencyContactsArePickedAndCleared() {
        // Carla accepted Anna's invite too: two friends to pick from.
        invite("inv-2").addProperty("invite_status", "accepted")
        settings("Crash detection")
        await("contacts") { it.contains("Emergency mode") && it.contains("contacts_summary") && it.contains("\"Ben\"") }
        run("tap add_contact_button")
        await("contact list") { it.contains("Carla Smit") && it.contains("Ben Jansen") }
        run("tap Carla Smit", "tap contacts_save_button")
        await("saved") { it.contains("Ben, Carla") }
        assertTrue(invite("inv-2").get("is_emergency_contact").asBoolean)
        // Emergency mode off while there are contacts: asked first, then every contact is cleared.
        val asked = run("tap toggle_switch")
        assertTrue(asked, asked.contains("dialog_title"))
        run("tap negative_button")
        await("cleared") { !invite("inv-1").get("is_emergency_contact").asBoolean && !invite("inv-2").get("is_emergency_contact").asBoolean }
    }

    @Test
    fun notificationTogglesArePatched() {
        settings("Notifications")
        await("toggles") { it.contains("has a low battery") }
        run("tap is touched", "tap has a low battery")
        val row = backend.store.table("notification_settings").first { it.get("bike_id").asInt == 1 }
        await("patched") { row.get("motion_notify").asBoolean && !row.get("battery_low_notify").asBoolean }
        // The battery row is the battery setting, not the speed one.
        assertFalse(row.get("speed_notify").asBoolean)
        assertTrue(row.get("moving_notify").asBoolean)
    }
}
