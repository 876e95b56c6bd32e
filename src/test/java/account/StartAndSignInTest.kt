package account

import api.ApiProvider
import app.store.AppStore
import app.subscription.Throttle
import com.privalio.activity.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartAndSignInTest : AccountTest() {

    /** MainActivity's loader routes a phone without a session to sign-in. */
    @Test
    fun startRoutesToSignIn() {
        assertTrue(device.launch().contains("started MainActivity"))
        await("sign-in") { it.contains("login_button") && it.contains("create_account_button") }
        assertTrue(device.current() is MainActivity)
    }

    /** A malformed e-mail and a wrong password are refused; the right one opens the dashboard (NavigationHelper.moveForward). */
    @Test
    fun signInWithPassword() {
        device.launch()
        val out = run("tap login_button", "type email_input anna@", "tap submit_button")
        assertTrue(out, out.contains("Enter a valid e-mail address."))
        run("type email_input anna@example.com", "type password_input wrong", "tap submit_button")
        await("refusal") { it.contains("Wrong e-mail or password.") }
        assertNull(signedInEmail())
        val signedIn = run("type password_input anna-pass", "tap submit_button")
        await("dashboard") { (signedIn + it).contains("started DashboardActivity") && !it.contains("login_button") && signedInEmail() == "anna@example.com" }
    }

    /**
     * The browser sign-in: the sign-in server's page refuses a wrong password; signed in there, the app takes the code and
     * opens the dashboard, also for a rider whose bike has no connectivity subscription, as a cold start with the saved session
     * does; a request failing while the loader shows brings the error screen.
     */
    @Test
    fun signInWithBrowser() {
        backend.store.table("new_subscriptions").clear()
        device.launch()
        await("sign-in") { it.contains("login_button") }
        val opened = run("tap login_button", "tap browser_sign_in")
        assertTrue(opened, opened.contains("intent for another app: android.intent.action.VIEW ${backend.authUrl}/login?"))
        val refused = run("browser anna@example.com wrong")
        assertTrue(refused, refused.contains("Wrong e-mail or password.") && !refused.contains("oauth2redirect"))
        val signedIn = run("browser anna@example.com anna-pass")
        await("dashboard") { (signedIn + it).contains("started DashboardActivity") && signedInEmail() == "anna@example.com" }
        assertNotNull(ApiProvider.getTokenStore().getCredentials().refreshToken)
        val again = coldStart()
        await("dashboard again") { (again + it).contains("started DashboardActivity") && signedInEmail() == "anna@example.com" }
        // A bike that the backend cannot number fails its bike list (500).
        backend.store.find("bikes", 2)!!.addProperty("id", "B-2")
        coldStart()
        await("error screen") { it.contains("title_text MaterialTextView \"Something went wrong\"") }
    }

    /** A new process on the phone: the app's screens and store are gone, its saved session stays. */
    private fun coldStart(): String {
        while (device.current() != null) {
            device.current()!!.finish()
            device.idle()
        }
        sdk.freshStore()
        return device.launch()
    }

    /** A browser sign-in that the rider closes (AppAuth's cancel result) signs out and starts again at sign-in. */
    @Test
    fun browserSignInErrorBranch() {
        device.launch()
        await("sign-in") { it.contains("login_button") }
        run("tap login_button", "tap browser_sign_in")
        val closed = run("browser cancel")
        await("restart") { (closed + it).contains("started MainActivity") && it.contains("login_button") && signedInEmail() == null }
    }

    /** Signing out in the settings' profile clears the tokens and starts again at sign-in. */
    @Test
    fun signOut() {
        device.launch()
        await("sign-in") { it.contains("login_button") }
        run("tap login_button", "type email_input anna@example.com", "type password_input anna-pass", "tap submit_button")
        await("dashboard") { it.contains("nav_settings") }
        run("tap nav_settings")
        Throttle::class.java.getDeclaredField("lastRunTime").apply { isAccessible = true }.setLong(null, 0)
        device.command("tap Profile")
        await("profile") { it.contains("sign_out_button") }
        val out = run("tap sign_out_button")
        await("sign-in") { (out + it).contains("started MainActivity") && it.contains("login_button") && signedInEmail() == null }
        assertNull(ApiProvider.getTokenStore().getCredentials().refreshToken)
        // The dealer of the rider's bike is forgotten too.
        assertNull(AppStore.instance.state.dealersState.dealer)
    }
}
