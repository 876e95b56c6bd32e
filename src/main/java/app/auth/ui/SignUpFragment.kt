/*
 * Shows the sign-up screen and routes its callbacks. The sign-in and sign-up buttons reopen the
 * auth flow through Navigator, and back pops the parent fragment manager. Google sign-in goes
 * through a GoogleSignInFragment that is added to the parent manager without a view. After the
 * view is created, that fragment is attached first, and then two view-model streams are observed.
 * A true signedIn value finishes and relaunches the host activity, while auth events are only
 * logged.
 */
package app.auth.ui

import app.databinding.SignUpBinding
import app.model.AuthEvent
import app.model.AuthScreen
import app.logging.Logger
import app.navigation.GoogleSignInFragment
import app.navigation.Navigator
import app.callbacks.AuthNavigator
import app.callbacks.SignUpCallbacks
import app.store.AppStore
import app.action.ErrorAction2
import app.analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.viewmodel3.LoginViewModel
import base.BaseFragment

class SignUpFragment : BaseFragment<Any>(), SignUpCallbacks {

	private var binding: SignUpBinding? = null
	private val viewModel: LoginViewModel by viewModels()
	/**
	 * Null until attachGoogleFragment runs in onViewCreated; a Google sign-in before then only
	 * dispatches the action.
	 */
	private var navigator: GoogleSignInFragment? = null

	private fun observeErrors() {
		viewModel.authEvent().observe(viewLifecycleOwner, Observer<AuthEvent> {
			logEvent(it)
		})
	}

	private fun logEvent(event: AuthEvent?) { event?.let { Logger.log(it.toString()) } }

	private fun observeSignedIn() { viewModel.signedIn().observe(viewLifecycleOwner, Observer<Boolean> { handleSignedIn(it) }) }

	private fun handleSignedIn(b: Boolean?) { if (b == true) { restartActivity() } }

	private fun restartActivity() { activity?.run {
		finish()
		// Relaunches the activity with the same intent it was started with.
		startActivity(intent)
	} }

	override fun openSignIn() { Navigator.showAuth(parentFragmentManager, false) }

	override fun goBack() { parentFragmentManager.popBackStack() }

	override fun openSignUp() { Navigator.showAuth(parentFragmentManager, false, AuthScreen.SignUp) }

	/**
	 * The Google fragment is added with no view container, under the tag "google", unless one
	 * with that tag is already attached, in which case it is reused.
	 */
	private fun attachGoogleFragment() {
		val existing = parentFragmentManager.findFragmentByTag("google") as? GoogleSignInFragment
		if (existing != null) {
			navigator = existing
			return
		}
		val ctx = GoogleSignInFragment.newInstance()
		navigator = ctx
		navigator?.let {
			// The commit is asynchronous; on later calls, such as after view recreation, the tag
			// lookup above finds this instance and reuses it.
			parentFragmentManager.beginTransaction().add(it, "google").commit()
		}
	}

	override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
		binding = SignUpBinding.inflate( inflater, container, false )
		return binding?.root
	}

	override fun signInWithGoogle() {
		// The action is dispatched before sign-in starts, even when navigator is null.
		AppStore.events().dispatch( ErrorAction2() )
		navigator?.signIn()
	}

	override fun onResume() {
		super.onResume()
		Analytics.logScreen( "oldAuth.signup" )
	}

	override fun onViewCreated( view: View, savedInstanceState: Bundle? ) {
		super.onViewCreated( view, savedInstanceState )
		binding?.run {
			setCallbacks(this@SignUpFragment)
			socialButtons.setCallbacks(this@SignUpFragment)
		}
		attachGoogleFragment()
		observeSignedIn()
		observeErrors()
	}

	companion object {
		/**
		 * Discards createNavigator's result and returns null itself.
		 */
		fun getNavigator(): AuthNavigator?	{
			createNavigator()
			return null
		}

		// No navigator is provided here, so this always yields null.
		private fun createNavigator() : AuthNavigator? {
			return null
		}

		fun newInstance(): SignUpFragment {
			return SignUpFragment()
		}
	}
}
