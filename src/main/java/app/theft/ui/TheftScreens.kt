/*
 * Builds the theft-report screens and the helper that stacks them. openTheftScreen picks the route
 * by activity type: in MainActivity the fragment replaces the main container and joins the back
 * stack, and elsewhere LevelUtil opens it as a level. Each screen is created through its companion
 * newInstance, which packs its inputs into the arguments Bundle that onViewCreated reads back
 * under the same keys. The case-actions, survey and start screens share TheftTextFragment's title,
 * message and button layout, through a binding that exists only between onCreateView and
 * onDestroyView. The start screen leads to the case detail or the summary, and the case actions
 * lead to the recovery wall.
 */
package app.theft.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import app.databinding.TheftTextScreenBinding
import app.level.LevelUtil
import app.subscription.AppHelper
import android.widget.EditText
import android.widget.TextView
import app.theft.TheftPoliceViewModel
import app.theft.TheftStartViewModel
import base.BaseFragment
import com.privalio.R
import com.privalio.activity.MainActivity
import v5.CaseStatusType

/** Opens a theft screen on top: as a level in the dashboard, in the main container at start-up. */
fun openTheftScreen(activity: FragmentActivity, fragment: Fragment, tag: String) {
    // The same fragment and tag serve both routes, and only the activity type decides which one is
    // used.
    if (activity is MainActivity) {
        // Adding the transaction to the back stack under the tag lets Back pop this screen and
        // return to the one it replaced.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(tag).commit()
    } else {
        // Any other activity hosts the screen as a level of the dashboard.
        LevelUtil.openLevel(activity, fragment, tag)
    }
}

/** A theft screen made of a title, a message and buttons. */
abstract class TheftTextFragment : BaseFragment<Any>() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null before inflation and after
     * the view is torn down; subclasses copy it into a local and return early when it is null.
     */
    protected var binding: TheftTextScreenBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = TheftTextScreenBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view tree be released while the fragment itself lives on,
        // for example on the back stack.
        binding = null
    }
}

/** The actions of a case: a cancellable case can be closed as found or cancelled (recovery wall). */
class TheftCaseActionsFragment : TheftTextFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        val args = requireArguments()
        // Reads as 0 if the key is absent from the arguments.
        val caseId = args.getInt("case_id")
        binding.titleText.setText(R.string.theft_case_actions)
        // Only a cancellable case gets the two status buttons; otherwise the message says no
        // actions are available and the action button is hidden.
        if (args.getBoolean("cancellable")) {
            binding.messageText.setText(R.string.theft_actions_text)
            // Pairs each button with the status it stands for: the action button closes the case
            // as Found, and the other button cancels it. Both open the recovery wall with the case
            // id and the status's value, so the wall, not this screen, applies the change.
            listOf(binding.actionButton to CaseStatusType.Found, binding.otherButton to CaseStatusType.Cancelled).forEach { (button, status) ->
                button.visibility = View.VISIBLE
                button.text = getString(if (status == CaseStatusType.Found) R.string.theft_status_status_found else R.string.theft_cancel_case)
                button.setOnClickListener {
                    openTheftScreen(requireActivity(), RecoveryWallFragment.newInstance(caseId, status.value), "com.privalio.component.theftcase.fragment.RecoveryWallFragment")
                }
            }
        } else {
            binding.messageText.setText(R.string.theft_actions_none)
            binding.actionButton.visibility = View.GONE
        }
        // The close button is shown in both branches and simply goes back.
        binding.thirdButton.visibility = View.VISIBLE
        binding.thirdButton.setText(R.string.theft_close)
        binding.thirdButton.setOnClickListener { onBackPressed() }
    }

    companion object {
        /**
         * The keys written here are the ones onViewCreated reads; cancellable decides which
         * buttons appear.
         */
        fun newInstance(cancellable: Boolean, caseId: Int) = TheftCaseActionsFragment().apply {
            arguments = Bundle().apply {
                putBoolean("cancellable", cancellable)
                putInt("case_id", caseId)
            }
        }
    }
}

/**
 * The police report of a case: the link the police follow the bike with and, unless the partner
 * reports it (useReportService), the number of the owner's police report.
 */
class PoliceReportFragment : BaseFragment<Any>() {
    /**
     * Scoped to this fragment, so the police link survives a configuration change but not leaving
     * the screen.
     */
    private val viewModel by viewModels<TheftPoliceViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.police_report, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<EditText>(R.id.police_number_input)
        val save = view.findViewById<View>(R.id.save_police_number)
        // When the partner files the report, the owner's number input and its save button are
        // hidden, and only the link stays.
        if (requireArguments().getBoolean("use_report_service")) {
            input.visibility = View.GONE
            save.visibility = View.GONE
        }
        // Observing with viewLifecycleOwner stops the updates when the view is destroyed, so the
        // text view lookup runs only while the view exists.
        viewModel.getPoliceLinkLiveData().observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.police_link_text).text = it }
        // The link is fetched for the case held in the store's dealer state; with no case there,
        // nothing is fetched and the link text stays as inflated.
        app.store.AppStore.instance.state.dealerState.theftCase?.let { viewModel.fetchPoliceLink(it.id) }
        save.setOnClickListener {
            // Surrounding spaces are trimmed and blank input is dropped, so "  123 " is sent as
            // "123" and "   " sends nothing. The keyboard is hidden either way.
            input.text.toString().trim().takeIf { it.isNotEmpty() }?.let { viewModel.reportToPolice(it) }
            hideKeyboard()
        }
    }

    companion object {
        fun newInstance(useReportService: Boolean) = PoliceReportFragment().apply {
            arguments = Bundle().apply { putBoolean("use_report_service", useReportService) }
        }
    }
}

/** After a case was closed: thanks, and back to the start, which now finds the bike not stolen. */
class SurveyFragment : TheftTextFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.titleText.setText(R.string.theft_closed_title)
        // The case id fills the placeholder of the closed-case text.
        binding.messageText.text = getString(R.string.theft_closed_text, requireArguments().getInt("case_id"))
        binding.actionButton.setText(R.string.theft_continue)
        // Continue hands the activity to AppHelper.restartToMain instead of going back through the
        // theft screens.
        binding.actionButton.setOnClickListener { AppHelper.restartToMain(requireActivity()) }
    }

    companion object {
        fun newInstance(caseId: Int, closed: Boolean) = SurveyFragment().apply {
            arguments = Bundle().apply {
                putInt("case_id", caseId)
                putBoolean("closed", closed)
            }
        }
    }
}

/**
 * The start of a theft report (opened by the bike settings): only the owner reports; a bike with an
 * open case goes to its case, any other to the report summary.
 */
class ImeiConfirmFragment : TheftTextFragment() {
    private val viewModel by viewModels<TheftStartViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.titleText.setText(R.string.theft_start_title)
        // The bike is read once, when the view is built; the click handler below uses this same
        // snapshot.
        val bike = app.store.AppStore.instance.state.bikeState.bike
        // The owner check comes first, so a non-owner sees only the owner-only message whatever
        // the bike count, and an owner with several bikes sees the current bike's name.
        binding.messageText.text = when {
            !viewModel.isOwner() -> getString(R.string.theft_only_owner)
            viewModel.hasMultipleBikes() -> getString(R.string.theft_start_which_bike, bike?.name)
            else -> getString(R.string.theft_start_text)
        }
        binding.actionButton.setText(R.string.theft_start_report)
        // A non-owner gets a disabled start button, which matches the message above.
        binding.actionButton.isEnabled = viewModel.isOwner()
        binding.actionButton.setOnClickListener {
            // A case counts as open only if it belongs to this bike and its status is Reported or
            // InRecovery; a case of another bike, or one in any other status, is ignored.
            val open = viewModel.getTheftCase()?.takeIf { it.bikeId == bike?.id && it.caseStatus in OPEN }
            // Either an open case or a bike flagged stolen leads to the case detail, and a bike
            // with neither starts a new report at the summary. For example, a stolen bike whose
            // case is already Found still goes to the detail.
            if (open != null || bike?.stolen == true) {
                openTheftScreen(requireActivity(), TheftCaseDetailFragment.newInstance(), "com.privalio.component.theftcase.fragment.TheftCaseDashboardFragment")
            } else {
                openTheftScreen(requireActivity(), TheftCaseSummaryFragment.newInstance(), "com.privalio.component.theftcase.fragment.TheftCaseSummaryFragment")
            }
        }
        binding.otherButton.visibility = View.VISIBLE
        binding.otherButton.setText(R.string.theft_cancel)
        binding.otherButton.setOnClickListener { onBackPressed() }
    }

    companion object {
        /**
         * Holds the statuses' values rather than the enum entries, because caseStatus is compared
         * by value.
         */
        private val OPEN = listOf(CaseStatusType.Reported.value, CaseStatusType.InRecovery.value)

        fun newInstance() = ImeiConfirmFragment()
    }
}
