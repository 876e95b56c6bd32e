/*
 * One form layout serves both signing in and creating an account, and the screen stored in the
 * arguments decides which fields and links show. Submitting checks the e-mail locally, then passes
 * the trimmed inputs to LoginViewModel. Two of its LiveData drive the rest: loggedIn becoming true
 * restarts the activity, and error is mapped to a message under the form.
 */
package app.auth.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.viewModels
import api.ApiProvider
import app.analytics.Analytics
import app.error.LoginError
import app.model.AuthScreen
import app.validation.FormRules
import app.validation.FormValidator
import app.viewmodel3.LoginViewModel
import base.BaseFragment
import com.privalio.R
import com.privalio.ctkit.sdk.data.User
import com.privalio.ctkit.sdk.service.AuthService

/**
 * The e-mail forms of the sign-in flow: signing in (with the way to password recovery and to the
 * browser sign-in) and creating an account. Once signed in the activity starts again, and the
 * loader routes from the new session.
 */
class LoginFragment : BaseFragment<Any>() {

    private val viewModel: LoginViewModel by viewModels()
    /**
     * The getter reads the arguments on every access and falls back to SignIn when none are set;
     * valueOf throws for a stored name that is not an AuthScreen entry, and newInstance only
     * stores entry names.
     */
    private val screen: AuthScreen
        get() = AuthScreen.valueOf(arguments?.getString(SCREEN) ?: AuthScreen.SignIn.name)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.login_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val signUp = screen == AuthScreen.SignUp
        view.findViewById<TextView>(R.id.form_title).setText(if (signUp) R.string.auth_create_account else R.string.auth_sign_in)
        view.findViewById<TextView>(R.id.submit_button).setText(if (signUp) R.string.auth_create_account else R.string.auth_sign_in)
        view.findViewById<View>(R.id.name_input).visibility = if (signUp) View.VISIBLE else View.GONE
        for (id in intArrayOf(R.id.forgot_password, R.id.browser_sign_in)) {
            view.findViewById<View>(id).visibility = if (signUp) View.GONE else View.VISIBLE
        }
        view.findViewById<View>(R.id.submit_button).setOnClickListener { submit() }
        view.findViewById<View>(R.id.forgot_password).setOnClickListener { openRecovery() }
        view.findViewById<View>(R.id.browser_sign_in).setOnClickListener { signInWithBrowser() }
        // Only true restarts; false and null are ignored.
        viewModel.loggedIn.observe(viewLifecycleOwner) { if (it == true) restartActivity() }
        viewModel.error.observe(viewLifecycleOwner) { showError(it) }
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen(if (screen == AuthScreen.SignUp) "oldAuth.createAccount" else "oldAuth.login")
    }

    private fun text(id: Int): String = requireView().findViewById<EditText>(id).text.toString().trim()

    private fun submit() {
        hideKeyboard()
        val email = requireView().findViewById<EditText>(R.id.email_input)
        // An invalid e-mail stops here before any view-model call; the password is not checked on
        // this side.
        if (!FormValidator(email).withRules(FormRules().email().build()).isValid()) {
            showMessage(getString(R.string.error_invalid_email))
            return
        }
        // Clears the message of an earlier attempt before a new one starts.
        showMessage(null)
        if (screen == AuthScreen.SignUp) {
            // A blank name trims to "", and ifEmpty turns that into null.
            viewModel.register(User(name = text(R.id.name_input).ifEmpty { null }, username = text(R.id.email_input)), text(R.id.password_input))
        } else {
            viewModel.login(text(R.id.email_input), text(R.id.password_input))
        }
    }

    /**
     * The when is used as a value, so it must cover every LoginError entry, and a new entry needs
     * a branch here; null clears the message.
     */
    private fun showError(error: LoginError?) {
        showMessage(when (error) {
            null -> null
            LoginError.IncorrectUsernamePassword -> getString(R.string.auth_error_credentials)
            LoginError.NoInternet -> getString(R.string.auth_error_no_internet)
            LoginError.UsernameTaken -> getString(R.string.auth_error_taken)
            LoginError.CommunicationFail -> getString(R.string.error_submission_backend)
        })
    }

    private fun showMessage(message: String?) {
        // The browser callback can arrive after the view is gone, so this returns quietly when
        // there is no view.
        val view = view?.findViewById<TextView>(R.id.error_text) ?: return
        view.text = message
        view.visibility = if (message == null) View.GONE else View.VISIBLE
    }

    private fun openRecovery() {
        // This swaps R.id.container of the activity, not the auth card, and goes on the back stack
        // so Back returns to the form; the typed e-mail is passed on, or null when the field is
        // empty.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.container, PasswordRecoveryFragment2.newInstance(text(R.id.email_input).ifEmpty { null }))
            .addToBackStack("com.privalio.component.login.fragment.PasswordRecoveryFragment")
            .commit()
    }

    /** Hands the sign-in to the browser; MainActivity takes its result. */
    private fun signInWithBrowser() {
        AuthService().startLogin(requireActivity(), ApiProvider.getTokenStore().getCredentials().clientId ?: "") {
            showMessage(getString(R.string.auth_error_no_browser))
        }
    }

    /**
     * Finishing and then starting the same intent brings the activity up again, now with the new
     * session.
     */
    private fun restartActivity() {
        activity?.run {
            finish()
            startActivity(intent)
        }
    }

    companion object {
        private const val SCREEN = "screen"

        fun newInstance(screen: AuthScreen): LoginFragment =
            LoginFragment().apply { arguments = Bundle().apply { putString(SCREEN, screen.name) } }
    }
}
