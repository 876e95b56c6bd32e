/*
 * Shows the terms-acceptance screen. Checking the box starts observing the view model's result and
 * asks it to accept the terms; a true result content finishes and relaunches the host activity.
 * Two companion flags are shared by every instance: shown is true from onCreateView until
 * onDestroyView, and isAcknowledged becomes true when any result is delivered, whatever its
 * content. The continue button's background alpha follows the checkbox through updateButtonAlpha.
 */
package app.auth.ui

import app.databinding.TermsBinding
import app.callbacks.TermsCallbacks
import app.action.ActivityContextAction
import app.analytics.Analytics
import app.config.AppConfig
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.level.LevelUtil
import app.util.TextHelper
import app.subscription.Result
import app.viewmodel3.TermsViewModel
import base.BaseFragment
import app.store.AppStore
import com.privalio.R

class TermsFragment : BaseFragment<Any>(), TermsCallbacks {

	private var binding: TermsBinding? = null
	private val viewModel: TermsViewModel by viewModels()

	/**
	 * False while the binding is null.
	 */
	private fun isTermsChecked() = binding?.termsCheckbox?.isChecked ?: false

	private fun observeResult() {
		// Old observers are removed first so repeated toggles leave one observer and handleResult
		// runs once per value.
		viewModel.result().removeObservers( viewLifecycleOwner )
		viewModel.result().observe( viewLifecycleOwner, Observer<Result<Boolean>> { handleResult(it) } )
	}

	private fun handleResult( result: Result<Boolean> ) {
		// Set for false results too, and never reset in this file.
		isAcknowledged = true

		if( result.content() == true ) { activity?.run {
			finish()
			startActivity(intent)
		} }
	}

	override fun onActionClicked() {
		AppStore.events().dispatch( ActivityContextAction( requireActivity(), requireContext() ) )
	}

	override fun onToggleTerms() { binding?.run {
		if( termsCheckbox.isChecked ) { observeResult()
			viewModel.acceptTerms()
			setShowWarning(false)
		} else { setShowWarning( true ) }
	} }

	/**
	 * Opens the privacy page in the nav_home container, only while attached to an activity.
	 */
	override fun onPrivacyClicked() { activity?.let { LevelUtil.openLevel( it, AppConfig.privacyUrl(), AppConfig.privacyPageName(), containerId = R.id.nav_home ) } }

	override fun onResume() {
		super.onResume()
		Analytics.logScreen( "openWeb.privacy" )
	}

	override fun onViewCreated( view: View, savedInstanceState: Bundle? ) {
		super.onViewCreated( view, savedInstanceState )

		binding?.run {
			setCallbacks(this@TermsFragment)
			setShowWarning( isTermsChecked() )
			// Starts at the same dimmed value that updateButtonAlpha uses for an unchecked box.
			continueButton.background.alpha = 102
			agreeText.text = TextHelper.colorize( getString( R.string.label_i_agree ), ContextCompat.getColor(requireContext(), R.color.white) )
			privacyText.text = TextHelper.linkify( requireContext(), getString( R.string.label_privacy ) )
			termsText.text = TextHelper.fromHtml( getString( R.string.label_terms ) )
		}
	}

	override fun updateButtonAlpha() { binding?.run { continueButton.background.alpha =
		if(termsCheckbox.isChecked) 255 else 102
	} }

	override fun onDestroyView() {
		// Cleared before super so isShown reports false once the view is torn down.
		shown = false
		super.onDestroyView()
	}

	override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
		shown = true
		binding = TermsBinding.inflate(inflater, container, false)
		return binding?.root
	}

	companion object {
		var isAcknowledged = false
			private set

		private var shown = false

		/** Whether a terms screen is up, so that start-up does not open a second one. */
		fun isShown(): Boolean = shown

		fun newInstance(): TermsFragment {
			return TermsFragment()
				.apply { arguments = Bundle() }
		}
	}
}
