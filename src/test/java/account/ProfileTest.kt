package account

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.action.UpdateUserAction
import app.country3.CountryAlertFragment
import app.personalinfo.PersonalInfoFragment
import app.store.AppStore
import com.hbb20.CountryPickerView
import com.privalio.R
import com.privalio.ctkit.sdk.service.AuthService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import profile.ProfileFragment

/** The profile screens as the settings open them: over the dashboard's screens (nav_host_fragment). */
class ProfileTest : AccountTest() {
    private lateinit var host: AppCompatActivity

    private fun open(fragment: Fragment): View {
        AppStore.instance.dispatch(UpdateUserAction(AuthService().loginWithCredentials("anna@example.com", "anna-pass").blockingFirst()))
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.setContentView(FrameLayout(host).apply { id = R.id.nav_host_fragment })
        host.supportFragmentManager.beginTransaction().add(R.id.nav_host_fragment, fragment).commitNow()
        return fragment.requireView()
    }

    private fun waitFor(what: String, test: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!test()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** J6: a refused deletion shows the error screen; an accepted one removes the account, says so and signs out. */
    @Test
    fun deleteAccountAndSignOut() {
        val view = open(ProfileFragment.newInstance())
        AuthService().clearSessions()
        view.findViewById<View>(R.id.delete_account_button).performClick()
        waitFor("error screen") { host.findViewById<View>(R.id.title_text) != null }
        assertTrue(user(1).has("email"))
        AuthService().loginWithCredentials("anna@example.com", "anna-pass").blockingFirst()
        view.findViewById<View>(R.id.delete_account_button).performClick()
        waitFor("deleted") { host.isFinishing }
        assertNull(backend.store.find("users", 1))
        assertTrue(run("screen").contains("account_deleted_text"))
        run("tap account_deleted_button")
        await("sign-in") { it.contains("login_button") && signedInEmail() == null }
    }

    /** J7: the name and country are saved; without a change saving stays off. */
    @Test
    fun personalInfo() {
        val view = open(PersonalInfoFragment.newInstance())
        val save = view.findViewById<Button>(R.id.save_button)
        assertEquals("Anna de Vries", view.findViewById<EditText>(R.id.name_edit).text.toString())
        assertFalse(save.isEnabled)
        view.findViewById<EditText>(R.id.name_edit).setText("Anna Smit")
        view.findViewById<CountryPickerView>(R.id.country_picker).cpViewHelper.setCountryForAlphaCode("DE")
        assertTrue(save.isEnabled)
        save.performClick()
        waitFor("saved") { AppStore.instance.state.userState.user?.name == "Anna Smit" }
        assertEquals("DE", user(1).get("country").asString)
    }

    /** J7: the country alert sends nothing without a country, and saves the chosen one. */
    @Test
    fun countryAlert() {
        val view = open(CountryAlertFragment.newInstance())
        val picker = view.findViewById<CountryPickerView>(R.id.country_picker).cpViewHelper
        picker.setCountry(null)
        view.findViewById<View>(R.id.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("NL", user(1).get("country").asString)
        picker.setCountryForAlphaCode("BE")
        view.findViewById<View>(R.id.confirm_button).performClick()
        waitFor("country saved") { AppStore.instance.state.userState.user?.country == "BE" }
        assertEquals("BE", user(1).get("country").asString)
    }
}
