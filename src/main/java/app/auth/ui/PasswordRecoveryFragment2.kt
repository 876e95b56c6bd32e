/*
 * Lets a user request a password-recovery email. The address is checked against an email rule, a
 * connection check gates the submission, and the view model's recoverPassword call starts the
 * request. Results arrive on two LiveData streams that are observed once the view exists. A true
 * emailSent value clears the field, dismisses the loading dialog and replaces the home container.
 * An error dismisses the same dialog, shows a backend dialog for HTTP failures and re-enables the
 * submit button. The progressDialog field is set on the submit path and read by both outcome
 * paths.
 */
package app.auth.ui

import app.databinding.PasswordRecoveryBinding
import app.callbacks.PasswordRecoveryCallbacks
import app.callbacks.RecoveryCallbacks
import app.viewmodel3.PasswordRecoveryViewModel
import app.subscription.AppHelper
import app.analytics.Analytics
import app.network.ConnectionCheck
import app.validation.FormRules
import app.validation.FormValidator
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.util.ContactDialog
import app.util.LoadingDialogFragment
import app.util.RoundedOutlineProvider
import base.BaseFragment
import retrofit2.HttpException
import com.privalio.R

class PasswordRecoveryFragment2 : BaseFragment<Any>(),
	PasswordRecoveryCallbacks,
	RecoveryCallbacks,
	TextView.OnEditorActionListener,
	View.OnFocusChangeListener,
	View.OnTouchListener {

	/**
	 * Scoped to this fragment by viewModels(), so the view model and its LiveData outlive view
	 * recreation while observers are tied to viewLifecycleOwner.
	 */
	private val viewModel: PasswordRecoveryViewModel by viewModels()
	/**
	 * Stays null, or keeps an earlier dialog, when submitEmail skips showing one; dismissLoading
	 * receives whatever value is held.
	 */
	private var progressDialog: LoadingDialogFragment? = null
	private var outlineProvider: RoundedOutlineProvider? = null
	private var binding: PasswordRecoveryBinding? = null
	private var validator: FormValidator? = null
	private var layoutParams: LinearLayoutCompat.LayoutParams? = null

	private fun observeErrors() {
		// Uses viewLifecycleOwner, so this must run after onCreateView has returned a view, as it
		// does from onViewCreated.
		viewModel.error().observe( viewLifecycleOwner, Observer<Throwable> { handleError( it ) } )
	}

	private fun handleError( err: Throwable? ) { err?.let { showError( it ) } }

	private fun observeSuccess() {
		viewModel.emailSent().observe( viewLifecycleOwner, Observer<Boolean> { handleSuccess( it ) } )
	}

	private fun handleSuccess( b: Boolean? ) { if ( b == true ) { showEmailSent() } }

	/**
	 * Posts the navigation to the main thread; requireActivity throws if the fragment is already
	 * detached.
	 */
	private fun showEmailSent() { requireActivity().runOnUiThread { showEmailSentFragment() } }

	private fun showEmailSentFragment() {
		binding?.emailInput?.setText( "" )
		AppHelper.dismissLoading( progressDialog )

		val fm = requireActivity().supportFragmentManager
		val dialog = ContactDialog()
		dialog.replaceFragment(
			fm,
			R.id.nav_home,
			PasswordRecoveryFragment.newInstance(),
			"com.privalio.component.login.fragment.EmailSentAcknowledgementFragment",
			true
		)
	}

	private fun showError(err: Throwable ) {
		AppHelper.dismissLoading( progressDialog )

		// Only HttpException gets a dialog; any other throwable just dismisses the loading dialog
		// and re-enables the button.
		if (err is HttpException) { BaseFragment.createDialog(
			context,
			getString( R.string.error_submission_backend ),
			null )
			.setPositiveButton( 
				android.R.string.ok,
				DialogInterface.OnClickListener { 
					dialog: DialogInterface, 
					i: Int -> dismissDialog( dialog, i ) 
				} 
			).show()
		}

		// Runs for every error so the user can submit again.
		binding?.submitButton?.run { isEnabled = true }
	}

	private fun dismissDialog( dialog: DialogInterface, i: Int ) {
		dialog.dismiss()
	}

	private fun submitEmail() {
		hideKeyboard()

		// A new validator is built on each submission and stored; inside apply it is the receiver,
		// so isValid() checks the email input against the email rule.
		validator = FormValidator( binding?.emailInput ).withRules(
			FormRules().email().build()
		).apply {
			// With a null binding nothing in this block runs, so no request is sent.
			binding?.run {
				if ( isValid() ) {
					setShowError(false)

					val fragment = parentFragment
					// The loading dialog is shown only when a parent fragment exists and has not
					// saved its state; the recovery request is sent either way.
					if ( fragment != null && !fragment.isStateSaved() ) {
						val fm = requireActivity().supportFragmentManager
						progressDialog = AppHelper.showLoading( fm, getString( R.string.mws_message_loading ) )
					}

					val email = emailInput.text.toString()
					viewModel.recoverPassword(email)
				} else {
					// On an invalid address no request is made; the inline message is set and
					// shown through the error views.
					errorLayout.setErrorMessage( getString( R.string.error_invalid_email ) )
					setShowError( true )
					AppHelper.showError( requireContext(), errorLayout.mainErrorLinear, errorHolderFrame )
				}
			}
		}
	}

	override fun onBackPressed() {
		hideKeyboard()
		requireActivity().supportFragmentManager.popBackStackImmediate()
	}

	/**
	 * Switches the form to wrap-content height with top and bottom margins from dimension
	 * resources (pixel floats truncated by toInt); restoreLayout undoes this with match-parent
	 * height, zero margins and a scroll to the top.
	 */
	fun setKeyboardLayout() {
		val resources = requireActivity().resources
		layoutParams = LinearLayoutCompat.LayoutParams( 
			LinearLayout.LayoutParams.MATCH_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT 
		)
		layoutParams!!.setMargins(
			0, 
			resources.getDimension( R.dimen.signupkeyboard_margin_top ).toInt(), 
			0, 
			resources.getDimension( R.dimen.signup_margin_bottom ).toInt()
		)
		binding?.formContainer?.layoutParams = layoutParams
		binding?.formLinear?.gravity = 80
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Created in onCreate, which runs before onViewCreated, so the provider exists when it is
		// applied to the email input.
		outlineProvider = RoundedOutlineProvider( requireContext() )
	}

	fun restoreLayout() {
		layoutParams = LinearLayoutCompat.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT
		)
		layoutParams!!.setMargins(
			0,
			0,
			0,
			0
		)
		binding?.let { binding ->
			binding.formContainer.layoutParams = layoutParams
			binding.scrollView.smoothScrollTo(0, 0)
			binding.formLinear.gravity = 48
		}
	}

	override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
		binding = PasswordRecoveryBinding.inflate( inflater, container, false )
		binding?.setCallbacks(this)

		val args = arguments
		// Set by newInstance; a missing or null value leaves the field empty.
		val str = args?.getString( "email" )
		subscribeToEvents()
		str?.let { binding?.emailInput?.setText( it ) }
		return binding?.root
	}

	override fun onDestroy() {
		super.onDestroy()
		AppHelper.cleanUp()
	}

	override fun onResume() {
		super.onResume()
		Analytics.logScreen( "passwordRecovery.auth" )
	}

	override fun onSubmitClicked() {
		// The check reports through the listener; only true submits, while false or null shows the
		// unavailable notice if an activity is still attached.
		ConnectionCheck(object : ConnectionCheck.Listener {
			override fun onResult( b: Boolean? ) {
				if (b == true) {
					submitEmail()
				} else { activity?.let {
					AppHelper.showUnavailable(it)
				} }
			}
		} )
	}

	override fun onViewCreated( view: View, savedInstanceState: Bundle? ) {
		super.onViewCreated( view, savedInstanceState )

		binding?.run {
			emailInput.run {
				setOnEditorActionListener( this@PasswordRecoveryFragment2 )
				setOnFocusChangeListener( this@PasswordRecoveryFragment2 )
				setOnTouchListener( this@PasswordRecoveryFragment2 )
				outlineProvider = this@PasswordRecoveryFragment2.outlineProvider
				// Clips the input's drawing to the rounded outline assigned above.
				clipToOutline = true
			}
			toolbar.setCallbacks(this@PasswordRecoveryFragment2)
		}

		observeErrors()
		observeSuccess()
	}

	/**
	 * Returns true only for the done action, consuming it; other actions get the default handling.
	 */
	override fun onEditorAction( v: TextView, actionId: Int, event: KeyEvent? ): Boolean {
		var bl = false

		// 6 is EditorInfo.IME_ACTION_DONE
		if ( actionId == 6 ) {
			submitEmail()
			bl = true
		}

		return bl
	}

	override fun onFocusChange( v: View, hasFocus: Boolean ) { binding?.run {
		// Identity comparison, so only the email field gaining focus hides the error.
		if ( v === emailInput && hasFocus ) { setShowError(false) }
	} }

	override fun onTouch( v: View, event: MotionEvent ): Boolean {
		binding?.setShowError(false)
		// Returning false lets the touch still reach the field for focus and cursor handling.
		return false
	}

	companion object {
		/**
		 * A null email is stored as null and read back as null in onCreateView.
		 */
		fun newInstance(email: String?): PasswordRecoveryFragment2 {
			val bundle = Bundle()
			bundle.putString( "email", email )
			return PasswordRecoveryFragment2()
				.apply { arguments = bundle }
		}
	}
}
