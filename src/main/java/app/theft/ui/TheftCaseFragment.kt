/*
 * Shows a theft case screen: it binds the stored bike, account and theft case, asks the view model
 * for a police link when the case is linkable, and lets the user submit a report, share the result
 * or open a country police report page. An intro animation plays first, and its end enables the
 * action button. The first primary action hides the footer, moves the cards over the animation and
 * slides them in. Once the cards are visible, the next press closes the screen. All view access
 * goes through the nullable binding, so callbacks that arrive after the view is destroyed do
 * nothing.
 */
package app.theft.ui

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.action.BikeSelected
import app.callbacks.LinkCallbacks
import app.country2.CountryData
import app.country2.TheftCaseTracker
import app.databinding.TheftCaseBinding
import app.navigation.NavigationHelper
import app.preferences.PreferencesProvider
import app.store.AppStore
import app.subscription.AppHelper
import app.theft.TheftPoliceViewModel
import base.BackPressHandler
import base.BaseFragment
import base.ScreenCallbacks
import com.privalio.R
import com.privalio.activity.DashboardActivity
import com.privalio.activity.MainActivity
import java.util.Date

class TheftCaseFragment : BaseFragment<Any>(), ScreenCallbacks, LinkCallbacks, BackPressHandler {

    /**
     * Supplies the police link LiveData and takes report submissions.
     */
    private val viewModel by viewModels<TheftPoliceViewModel>()
    /**
     * Registered at construction so it exists before the fragment starts. Any result from the
     * chooser flashes the copied confirmation, as share targets rarely report OK.
     */
    private val shareResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        flashShareSuccess()
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; every use is null-safe, so posted or
     * animation callbacks that run after the view is destroyed skip their work.
     */
    private var binding: TheftCaseBinding? = null
    /**
     * Filled only when the network country code has an entry in CountryData's police report URLs;
     * openCountryLink reads it.
     */
    private var countryUrl: String? = null

    companion object {
        /**
         * With animate = false the screen starts with the cards already shown and the footer
         * hidden, skipping the intro sequence.
         */
        fun newInstance(animate: Boolean = true) = TheftCaseFragment().apply {
            arguments = Bundle().apply {
                putBoolean("animate", animate)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TheftCaseBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.fragment = this

        // A missing argument counts as true, so only an explicit false skips straight to the
        // cards.
        if (!(arguments?.getBoolean("animate") ?: true)) {
            showCards()
        }

        val telephonyManager = activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val countryCode = telephonyManager.networkCountryIso
        // The let returns Unit, so the local value is non-null only when a URL was found and
        // stored in the field; otherwise the link is hidden.
        val countryUrl = CountryData.getPoliceReportUrls()[countryCode]?.let { this.countryUrl = it }
        if (countryUrl == null) {
            binding?.countryLink?.visibility = View.GONE
        }

        binding?.animationView?.setOnClickListener { onBackClick(it) }
        binding?.cards?.setOnClickListener { onCardsClick(it) }

        binding?.run {
            bike = AppStore.get().state().bikeState().bike()
            account = AppStore.get().state().accountState().account()
            theftCase = AppStore.get().state().dealerState.theftCase

            // The observer is registered before the fetch below, so a result from that request
            // reaches applyResult.
            viewModel.getPoliceLinkLiveData().observe(viewLifecycleOwner) { applyResult(it) }

            // The link is requested only for a case marked linkable that also has an id.
            if (theftCase?.linkable == true) {
                theftCase?.id?.let { viewModel.fetchPoliceLink(it) }
            }

            animationView.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) { /* NO-OP */ }
                override fun onAnimationCancel(animation: Animator) { /* NO-OP */ }
                override fun onAnimationRepeat(animation: Animator) { /* NO-OP */ }
                // Pausing freezes the last frame; showEmptyState disables the button, and the
                // button stays disabled until this end event.
                override fun onAnimationEnd(animation: Animator) {
                    binding?.animationView?.pauseAnimation()
                    actionButton.isEnabled = true
                }
            })
        }

        binding?.inputField?.run {
            // Losing focus submits the text only if it is not blank.
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus && !text.isNullOrBlank()) {
                    viewModel.reportToPolice(this.text.toString())
                }
            }

            setOnEditorActionListener { v, actionId, event ->
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) && !text.isNullOrEmpty()) {
                    viewModel.reportToPolice(this.text.toString())
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun onBackClick(view: View) {
        hideKeyboard()
    }

    private fun onCardsClick(view: View) {
        hideKeyboard()
    }

    /**
     * Returns to the initial layout: the empty state with the footer, the cards back below the
     * animation, and the animation cancelled.
     */
    override fun resetState() {
        showEmptyState()
        resetCardLayout()
        cancelLottieAnimation()
    }

    private fun cancelLottieAnimation() {
        binding?.animationView?.cancelAnimation()
    }

    private fun showEmptyState() {
        binding?.run {
            actionButton.text = getString(R.string.theft_halp)
            actionButton.isEnabled = false
            showFooter()

            cards.visibility = GONE
            helpText.visibility = GONE
        }
    }

    /**
     * Reverses positionCards: the cards are attached below the animation view with no margin, and
     * the top-to-top constraint is cleared so the two constraints don't conflict.
     */
    private fun resetCardLayout() {
        binding?.run {
            val params = cards.layoutParams as ConstraintLayout.LayoutParams
            params.topToBottom = R.id.animation_view
            params.topMargin = 0
            params.topToTop = ConstraintLayout.LayoutParams.UNSET
            cards.layoutParams = params
        }
    }

    /**
     * The cards' visibility is the step marker. When they are hidden, this press starts the
     * reveal; the footer-out listener later slides the cards in and re-enables the button. When
     * they are visible, the press leaves the screen.
     */
    override fun onPrimaryAction() {
        binding?.run {
            if (cards.isVisible) {
                closeScreen()
            } else {
                animateFooterOut()
                positionCards()
                stopLoadingAnimation()
            }
        }
    }

    private fun stopLoadingAnimation() {
        binding?.run {
            animationView.cancelAnimation()
        }
    }

    /**
     * Installs long-press copy on the result text, then shares the binding's shareText if it is
     * set.
     */
    override fun prepareShare() {
        binding?.run {
            resultText.setOnLongClickListener {
                activity?.let { activity ->
                    AppHelper.copyToClipboard(activity, resultText.text.toString())
                }
                true
            }

            shareText?.let { shareText(it) }
        }
    }

    private fun shareText(share: String) {
        val sendIntent = Intent()
        sendIntent.run {
            action = Intent.ACTION_SEND
            type = "text/plain"
            // The same string serves as subject, body and chooser title.
            putExtra(Intent.EXTRA_SUBJECT, share)
            putExtra(Intent.EXTRA_TEXT, share)

            shareResult.launch(Intent.createChooser(this, share))
        }

        // The share time is stored as epoch milliseconds under share_date, and also set on the
        // tracker returned for a null key.
        PreferencesProvider.getPreferences(requireContext())
            .edit()
            .putLong("share_date", Date().time)
            .apply()

        TheftCaseTracker.factory.getOrCreate(null, requireContext())?.shareDate = Date()
    }

    private fun applyResult(result: String) {
        binding?.run {
            setResultText(result)
        }
    }

    override fun openCountryLink() {
        val builder: CustomTabsIntent.Builder = CustomTabsIntent.Builder()
        val params = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(ContextCompat.getColor(this.requireContext(), R.color.colorPrimary))
            .build()
        builder.setDefaultColorSchemeParams(params)
        val customTabsIntent: CustomTabsIntent = builder.build()
        // Opens the URL in a Custom Tab whose toolbar uses colorPrimary. The link that calls this
        // is hidden when no URL was found.
        customTabsIntent.launchUrl(requireContext(), Uri.parse(countryUrl))
    }

    /**
     * Used when animation is disabled: cards and help text appear at once without the slide or
     * footer animations.
     */
    private fun showCards() {
        binding?.run {
            animationView.pauseAnimation()

            positionCards()

            footer.visibility = GONE
            cards.visibility = VISIBLE
            helpText.visibility = VISIBLE
        }
    }

    private fun positionCards() {
        binding?.run {
            // Moves the animation to a fixed frame and pins the cards' top to the animation view's
            // top at a fixed offset. Setting topToTop also needs topToBottom unset.
            animationView.setFrame(120)
            val params = cards.layoutParams as ConstraintLayout.LayoutParams
            params.topToTop = R.id.animation_view
            params.topMargin = 700
            params.topToBottom = ConstraintLayout.LayoutParams.UNSET
            cards.layoutParams = params
        }
    }

    private fun closeScreen() {
        // Inside MainActivity the screen is just popped. Anywhere else, the current bike is
        // dispatched again as selected, the main activity is restarted, and this activity is
        // finished.
        if (activity is MainActivity) {
            activity?.supportFragmentManager?.popBackStack()
        } else {
            AppStore.get().state().bikeState().bike()?.let { AppStore.get().dispatch(BikeSelected(it)) }
            activity?.also { NavigationHelper.restartMainActivity(it); it.finish() }
        }
    }

    private fun scheduleCardAnimation() {
        // Runs on the main looper 300 ms after the footer has finished sliding out.
        Handler(Looper.getMainLooper())
            .postDelayed({
                animateCardsIn()
            }, 300)
    }

    private fun animateCardsIn() {
        binding?.cards?.also { card ->
            if (card.visibility != VISIBLE) {
                card.visibility = VISIBLE
            }

            val anim = AnimationUtils.loadAnimation(card.context, R.anim.slide_up)
            card.startAnimation(anim)
            // The country link and action button are redrawn once the slide-up has begun.
            binding?.countryLink?.invalidate()
            binding?.actionButton?.invalidate()
        }
    }

    private fun flashShareSuccess() {
        // The posted reset holds this binding instance, so it clears copied on that instance even
        // if the view is recreated in the meantime.
        binding?.also {
            it.copied = true
            // Hide the confirmation again after a short moment
            Handler(Looper.getMainLooper()).postDelayed({ resetShareSuccess(it) }, 3000)
        }
    }

    private fun resetShareSuccess(value: TheftCaseBinding) {
        value.copied = false
    }

    /**
     * The footer is made visible before its enter animation starts, so the animation is seen.
     */
    private fun showFooter() {
        binding?.footer?.let {
            val anim = AnimationUtils.loadAnimation(context, R.anim.footer_in)
            it.visibility = VISIBLE
            it.startAnimation(anim)
        }
    }

    /**
     * While the footer slides out, the button shows the loading text and is disabled. When the
     * slide ends, the footer is removed from layout, the card slide-in is scheduled, the help text
     * appears and the button is enabled again.
     */
    private fun animateFooterOut() {
        binding?.run {
            footer?.also {
                actionButton.text = getString(R.string.loading)
                actionButton.isEnabled = false
                val anim = AnimationUtils.loadAnimation(context, R.anim.footer_out)
                it.startAnimation(anim)
                // it.animation is the footer_out animation just started, so the listener is tied
                // to that run.
                it.animation?.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) { /* NO-OP */ }

                    override fun onAnimationEnd(animation: Animation?) {
                        it.visibility = GONE
                        scheduleCardAnimation()
                        binding?.helpText?.visibility = VISIBLE
                        binding?.actionButton?.isEnabled = true
                    }

                    override fun onAnimationRepeat(animation: Animation?) { /* NO-OP */ }
                })
            }
        }
    }

    /**
     * Returning false in DashboardActivity leaves the back press to the activity. Elsewhere, the
     * fragment pops itself and reports the press as handled.
     */
    override fun handleBackPress(): Boolean {
        if (activity is DashboardActivity) {
            return false
        }

        activity?.supportFragmentManager?.popBackStack()
        return true
    }
}
