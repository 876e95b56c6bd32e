package account


import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignUpRecoveryTermsTest : AccountTest() {

    /** A taken e-mail is refused; a new account is signed in and asked to accept the terms. */
    @Test
    fun signUp() {
        device.launch()
        run("tap create_account_button", "tap sign_up_email", "type name_input Cas Bakker",
            "type email_input anna@example.com", "type password_input cas-pass", "tap submit_button")
        await("refusal") { it.contains("An account with this e-mail already exists.") }
        run("type email_input cas@example.com", "tap submit_button")
        await("terms") { it.contains("terms_checkbox") && signedInEmail() == "cas@example.com" }
        assertEquals("Cas Bakker", backend.store.table("users").last().get("name").asString)
    }

    /** The recovery form refuses a malformed e-mail, sends a valid one and closes back to sign-in. */
    @Test
    fun passwordRecovery() {
        device.launch()
        await("sign-in") { it.contains("login_button") }
        var out = run("tap login_button", "type email_input anna@example.com", "tap forgot_password")
        assertTrue(out, out.contains("\"anna@example.com\"") && out.contains("recovery_text"))
        out = run("type email_input anna.example.com", "tap submit_button")
        assertTrue(out, out.contains("error_message") && out.contains("Enter a valid e-mail address."))
        assertTrue(backend.store.table("recoveries").isEmpty())
        run("type email_input anna@example.com", "tap submit_button")
        await("sent") { it.contains("recovery_sent_title") }
        assertEquals("anna@example.com", backend.store.table("recoveries").single().get("email").asString)
        out = run("tap close_button")
        assertFalse(out, out.contains("recovery_sent_title") || out.contains("recovery_text"))
        assertTrue(out, out.contains("login_button"))
    }

    /** A rider who signs out on the terms is asked again; continuing without the box checked warns; accepting records it and leads on. */
    @Test
    fun acceptTerms() {
        val signIn = arrayOf("tap login_button", "type email_input ben@example.com", "type password_input ben-pass", "tap submit_button")
        device.launch()
        await("sign-in") { it.contains("login_button") }
        run(*signIn)
        await("terms") { it.contains("terms_checkbox") }
        run("tap terms_sign_out")
        await("signed out") { it.contains("login_button") }
        run(*signIn)
        val terms = await("terms again") { it.contains("terms_checkbox") }
        assertFalse(terms, terms.contains("terms_warning"))
        val out = run("tap continue_button")
        assertTrue(out, out.contains("terms_warning"))
        val accepted = run("tap terms_checkbox", "tap continue_button")
        await("accepted") { user(2).get("privacy_statement_accepted_on")?.isJsonNull == false && (accepted + it).contains("finished MainActivity") && !it.contains("terms_checkbox") }
    }
}
