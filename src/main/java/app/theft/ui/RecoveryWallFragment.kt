package app.theft.ui

import databinding.RecoveryWallBinding
import listener.RecoveryWallListener
import preferences.PreferencesProvider
import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import app.country2.TheftCaseTracker
import app.theft.TheftStatusViewModel
import app.util.ContactDialog
import app.util.TextStyler
import base.BaseFragment
import com.privalio.R
import com.privalio.activity.MainActivity

/**
 * A fragment that displays a recovery wall for a theft case.
 *
 * This fragment allows the user to agree to the recovery process and close the theft case.
 * It provides visual feedback based on the user's agreement status.
 *
 * @property binding The binding for the recovery wall layout.
 * @property viewModel The view model for managing the theft status.
 * @property agreed A flag indicating whether the user has agreed to the recovery process.
 */
class RecoveryWallFragment : BaseFragment<RecoveryWallBinding>(), RecoveryWallListener {

    /**
     * Stays null until onCreateView runs; every method that touches the views checks it first.
     */
    private var binding: RecoveryWallBinding? = null
    val viewModel: TheftStatusViewModel by viewModels()
    /**
     * Not saved in the instance state, so a recreated fragment starts unagreed, matching the
     * checkbox it redraws.
     */
    private var agreed = false

    /**
     * Called to inflate the view for the fragment.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container The container that this fragment's UI should be attached to.
     * @param savedInstanceState The last saved state of the fragment, if any.
     * @return The root view of the inflated layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = RecoveryWallBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Called when the view has been created.
     * Initializes the view and sets up the necessary listeners.
     *
     * @param view The root view of the fragment.
     * @param savedInstanceState The last saved state of the fragment, if any.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key must match newInstance. A missing "case_id" reads as 0.
        arguments?.let { bundle ->
            viewModel.theftCaseId = bundle.getInt("case_id")
        }

        binding?.let { binding ->
            binding.setListener(this@RecoveryWallFragment)
            val colorAccent: Int = ContextCompat.getColor(requireContext(), R.color.colorAccent)
            binding.txt1.text = TextStyler.colorize(
                requireContext(),
                getString(R.string.recovery_wall_txt1),
                colorAccent
            )
            binding.txt2.text = TextStyler.colorize(
                requireContext(),
                getString(R.string.recovery_wall_txt2),
                colorAccent
            )
            binding.check.text =
                TextStyler.withLinks(requireContext(), getString(R.string.recovery_wall_agree))
            // Applies the border and toggle colours for the current state, which is the grey
            // unagreed look on first display.
            updateAgreeState(agreed)
        }
    }

    /**
     * Once the user has agreed, closes the theft case with the given reason
     * and opens the survey when closing succeeded.
     */
    override fun onSubscribe() {
        // Does nothing when no view was inflated. In that case viewLifecycleOwner would throw.
        if (binding == null) {
            return
        }
        // Without agreement the action is ignored: nothing is closed and no survey opens.
        if (agreed) {
            // The observer is registered before the close request, so the request's result reaches
            // it.
            viewModel.getCloseSucceeded().removeObservers(viewLifecycleOwner)
            viewModel.getCloseSucceeded().observe(viewLifecycleOwner) { succeeded ->
                if (succeeded) {
                    // Share state is cleared only after the close succeeded. A failed close keeps
                    // the stored share date and code.
                    clearShareState()
                    activity?.supportFragmentManager?.let { fragmentManager ->
                        ContactDialog().showFragment(
                            fragmentManager,
                            if (activity is MainActivity) R.id.container else R.id.nav_host_fragment,
                            SurveyFragment.newInstance(viewModel.theftCaseId, true),
                            "com.privalio.component.theftcase.fragment.SurveyFragment",
                            true
                        )
                    }
                }
            }
            // With no "reason" argument the case is never closed, although the observer above is
            // already registered.
            arguments?.getString("reason")?.let { str3 ->
                viewModel.closeTheftCase(str3)
            }
        }
    }

    /**
     * Updates the visual state of the agreement section based on the user's agreement status.
     *
     * @param agree A boolean indicating whether the user has agreed.
     */
    fun updateAgreeState(agree: Boolean) {
        binding?.let { binding ->
            val color = ContextCompat.getColor(requireContext(), R.color.border_gray)
            // Unchecked uses border_gray for both the border and the toggle text. The early return
            // skips the checked colours below.
            if (!agree) {
                binding.agreeLayout.strokeColor = color
                binding.agreeLayout.invalidate()
                binding.toggle.setTextColor(color)
                return
            }
            binding.agreeLayout.strokeColor =
                ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
            binding.agreeLayout.invalidate()
            binding.toggle.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.toggle_text_checked)
            )
        }
    }

    /**
     * Clears the share state from preferences and updates the recovery status.
     */
    private fun clearShareState() {
        // Removes the same "share_date" key that TheftCaseDetailFragment.shareText writes.
        PreferencesProvider.getPreferences(requireContext()).edit().remove("share_date").apply()

        // Clears the tracker's fields too. getStatusText reads shareDate, and the detail screen's
        // button shows shareCode. A null tracker is skipped.
        TheftCaseTracker.getOrCreate(tc = null, context = requireContext())?.apply {
            shareDate = null
            shareCode = null
        }
    }

    /**
     * Handles the event when the fragment is resumed.
     * Tracks the recovery wall cancel screen.
     */
    override fun onResume() {
        super.onResume()
        // Tracked on every resume, including when returning from another screen.
        Analytics.trackAction("recoveryWall.cancel")
    }

    /**
     * Listener interface implementation for handling user agreement changes.
     */
    override fun onAgreeChanged() {
        binding?.let {
            // agreed always mirrors the checkbox, so onSubscribe sees the latest toggle.
            val isChecked = it.check.isChecked
            agreed = isChecked
            updateAgreeState(isChecked)
        }
    }

    /**
     * Closes the screen by popping the back stack.
     */
    override fun onDismiss() {
        activity?.supportFragmentManager?.let {
            // Pops synchronously. It does nothing when the back stack is empty.
            it.popBackStackImmediate()
        }
    }

    companion object Companion {
        /**
         * Creates a new instance of RecoveryWallFragment with the specified theft case ID and reason.
         *
         * @param id The ID of the theft case.
         * @param reason The reason for the theft case status change.
         * @return A new instance of RecoveryWallFragment.
         */
        fun newInstance(id: Int, reason: String): RecoveryWallFragment {
            // Arguments survive fragment recreation. The keys must match those read in
            // onViewCreated and onSubscribe.
            val args = Bundle()
            args.putInt("case_id", id)
            args.putString("reason", reason)
            val fragment = RecoveryWallFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
