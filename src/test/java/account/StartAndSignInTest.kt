package account

import android.app.Activity
import android.content.Intent
import com.privalio.activity.MainActivity
import com.privalio.ctkit.sdk.service.AuthService
import net.openid.appauth.AuthorizationException
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartAndSignInTest : AccountTest() {

    /** J1 and issue 2: MainActivity's loader routes a phone without a session to sign-in. */
    @Test
    fun startRoutesToSignIn() {
        assertTrue(device.launch().contains("started MainActivity"))
        await("sign-in") { it.contains("login_button") && it.contains("create_account_button") }
        assertTrue(device.current() is MainActivity)
    }

    /** J2: a malformed e-mail and a wrong password are refused; the right one opens the dashboard (NavigationHelper.moveForward). */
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

    /** J2: without a browser the browser sign-in says so; a failed browser result signs out and restarts. */
    @Test
    fun browserSignInErrorBranch() {
        device.launch()
        await("sign-in") { it.contains("login_button") }
        val out = run("tap login_button", "tap browser_sign_in")
        assertTrue(out, out.contains("No browser is available for signing in."))
        val result = AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.toIntent()
        MainActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(device.current(), AuthService.getLoginRequestCode(), Activity.RESULT_CANCELED, result)
        await("restart") { it.contains("started MainActivity") && signedInEmail() == null }
    }
}
