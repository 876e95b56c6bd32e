package app.theft.ui

import databinding.TheftCaseDetailBinding
import listener.TheftCaseListener
import preferences.PreferencesProvider
import analytics.Analytics
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import app.country2.TheftCaseTracker
import app.subscription.AppHelper
import app.theft.TheftCaseEditViewModel
import app.util.ContactDialog
import base.BackPressHandler
import base.BaseFragment
import com.bumptech.glide.Glide
import com.privalio.R
import com.privalio.activity.MainActivity
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.TheftCase
import java.util.Date
import keyboard.hideKeyboard
import org.joda.time.LocalDate
import v5.CaseStatusType as TheftCaseStatus
import store.AppState
import store.AppStore

/**
 * A fragment that displays the details of a theft case.
 * It allows users to view information about the case, report it to the police,
 * and share details with others.
 *
 * @property binding The binding for the theft case detail layout.
 * @property viewModel The view model for managing theft case data.
 * @property cancellable Indicates whether the theft case can be cancelled.
 */
class TheftCaseDetailFragment : BaseFragment<TheftCaseDetailBinding>(), TheftCaseListener,
    BackPressHandler {

    private var binding: TheftCaseDetailBinding? = null
    private var viewModel: TheftCaseEditViewModel? = null
    private var recovery: TheftCaseTracker? = null
    private var cancellable = false
    private var theftCase: TheftCase? = null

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
        binding = TheftCaseDetailBinding.inflate(inflater, container, false)
        return binding?.root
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
        // Scoped to this fragment, so the case data lives as long as this screen does.
        viewModel = ViewModelProvider(this).get(TheftCaseEditViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Called when the fragment is resumed.
     * Tracks the screen, observes changes in the view model and notifies it that the bike is selected.
     */
    override fun onResume() {
        super.onResume()
        // Tracked on every resume.
        Analytics.trackAction("recoveryWall.main")
        // Runs on every resume, which reloads the bike type each time the screen returns.
        observeViewModel()
        viewModel?.notifyBikeSelected()
    }

    /**
     * Observes changes in the view model's theft case and bike type data.
     * Binds the retrieved data to the UI.
     */
    private fun observeViewModel() {
        // Case data is bound only after a bike type has been delivered, because the theft case
        // observer is nested inside it.
        viewModel?.getBikeTypeLiveData()?.removeObservers(viewLifecycleOwner)
        viewModel?.getTrackingUrlLiveData()?.removeObservers(viewLifecycleOwner)
        viewModel?.getBikeTypeLiveData()?.observe(viewLifecycleOwner) { bikeType ->
            viewModel?.getTheftCaseLiveData()?.removeObservers(viewLifecycleOwner)
            viewModel?.getTheftCaseLiveData()?.observe(viewLifecycleOwner) { theftCase ->
                this@TheftCaseDetailFragment.theftCase = theftCase
                // Rebuilt from each emitted case, so the button text and getStatusText read the
                // latest share state.
                this@TheftCaseDetailFragment.recovery =
                    TheftCaseTracker.getOrCreate(theftCase, requireContext())
                // A stored share code takes precedence over the status text.
                binding?.actionRight?.let { button ->
                    button.text = recovery?.shareCode ?: getStatusText(theftCase)
                }
                // Nothing is bound when the bike type has no name or no bike is loaded. A null
                // case emitted here throws at the !! below.
                bikeType.name?.let { name ->
                    viewModel?.getBike()?.let { bike ->
                        bindTheftCase(theftCase!!, name, bike)
                    }
                }
            }
        }
        viewModel?.getTrackingUrlLiveData()?.observe(viewLifecycleOwner) { url ->
            binding?.open(url)
        }
        viewModel?.loadBikeType()
    }

    /**
     * Determines whether the theft case can still be reported to the police.
     *
     * @return A boolean indicating if the case can be reported.
     */
    private fun canReportToPolice(): Boolean {
        // Reads the bound bike and case, so it is only meaningful after bindTheftCase. With
        // nothing bound, or for a non-owner, it returns false.
        binding?.bike?.let { bike ->
            if (bike.isOwner) {
                // Case 1: we know whether a partner files the report with the police.
                // Only allow input if the partner doesn't file it
                binding?.theftCase?.partner?.filesTheftReport?.let {
                    // Inside the let the flag is non-null, so only an explicit false lets the
                    // owner enter a number.
                    if (binding?.theftCase?.partner?.filesTheftReport != false) {
                        return false
                    }
                }
                // Case 2: Assume people want to enter their case number
                binding?.theftCase?.policeCaseNumber?.let {
                    // is that set? Don't allow change
                    if (binding?.theftCase?.policeCaseNumber != "") {
                        // A non-empty number blocks input, for example "123". A null or empty
                        // number allows it.
                        return false
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Hides the keyboard in the current activity.
     */
    private fun hideKeyboard2() {
        activity?.let {
            hideKeyboard(it)
        }
    }

    /**
     * Handles back press events.
     *
     * @return Always returns false, indicating the event is not consumed.
     */
    override fun handleBackPress(): Boolean {
        // Never consumes the back press, so the default back navigation runs.
        return false
    }

    /**
     * Opens the actions related to the theft case.
     */
    override fun closeScreen() {
        // Does nothing until a case has been bound.
        binding?.theftCase?.let { theftCase ->
            openActions(theftCase.id)
        }
    }

    /**
     * Opens a dialog to display actions related to the theft case.
     *
     * @param caseId The ID of the theft case.
     */
    private fun openActions(caseId: Int) {
        // The container depends on the host activity.
        val itemId = if (activity is MainActivity) R.id.container else R.id.nav_host_fragment
        val dialogFragment = ContactDialog()
        dialogFragment.showFragment(
            requireActivity().supportFragmentManager,
            itemId,
            TheftCaseActionsFragment.newInstance(cancellable, caseId),
            "com.privalio.component.theftcase.fragment.TheftCaseActionsFragment",
            true
        )
    }

    /**
     * Determines the status text to display based on the theft case status.
     *
     * @param item The theft case to evaluate.
     * @return A string representing the status of the theft case.
     */
    private fun getStatusText(item: TheftCase?): String {
        // Order matters. Reported shows its text only once shared; unshared it falls to the last
        // branch. InRecovery gets the first text only without partner recovery and before sharing,
        // otherwise "being searched". Unknown or null statuses fall to the last branch.
        return if (item?.caseStatus == TheftCaseStatus.Reported.value && recovery?.shareDate != null) {
            getString(R.string.theft_status_status_reported)
        } else if (item?.caseStatus == TheftCaseStatus.InRecovery.value && item?.partner?.hasRecovery == false && recovery?.shareDate == null) {
            getString(R.string.theft_status_status_inrecovery)
        } else if (item?.caseStatus == TheftCaseStatus.Found.value) {
            getString(R.string.theft_status_status_found)
        } else if (item?.caseStatus == TheftCaseStatus.Returned.value) {
            getString(R.string.theft_status_status_returned)
        } else if (item?.caseStatus == TheftCaseStatus.NotFound.value) {
            getString(R.string.theft_status_status_notfound)
        } else if (item?.caseStatus == TheftCaseStatus.Replaced.value) {
            getString(R.string.theft_status_status_replaced)
        } else if (item?.caseStatus == TheftCaseStatus.InRecovery.value) {
            getString(R.string.theft_status_status_abeingsearched)
        } else {
            getString(R.string.theft_status_status_inrecovery)
        }
    }

    /**
     * Handles the report button click event.
     * Opens the police report screen if the case can be reported to the police,
     * otherwise the actions of the theft case.
     */
    override fun onReportClick() {
        binding?.let {
            // A case that can't be reported leads to its actions instead of the police report
            // screen.
            if (!canReportToPolice()) {
                it.theftCase?.let { item ->
                    openActions(item.id)
                    return
                }
            } else {
                activity?.supportFragmentManager?.let {
                    val itemId = if (activity is MainActivity) R.id.container else R.id.nav_host_fragment
                    val dialogFragment = ContactDialog()
                    dialogFragment.showFragment(
                        it, itemId,
                        PoliceReportFragment.newInstance(useReportService = false),
                        "com.privalio.component.theftcase.fragment.PoliceReportFragment",
                        addToBackStack = true
                    )
                }
            }
        }
    }

    /**
     * Called when the share button is clicked.
     * Lets a long click copy the code and shares the current theft case details.
     */
    override fun onShareReady() {
        binding?.let {
            // Returning true consumes the long click, so no normal click follows the copy.
            it.code.setOnLongClickListener { view ->
                activity?.let { activity ->
                    AppHelper.copyToClipboard(activity, it.code.text.toString())
                }
                return@setOnLongClickListener true
            }
            // Nothing is shared when the binding has no title.
            it.title()?.let { title ->
                shareText(title)
            }
        }
    }

    /**
     * Shows the copy feedback for three seconds.
     */
    private fun showCopyFeedback() {
        binding?.let {
            it.showCopyFeedback = true
            // Hides the feedback after 3000 ms on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                it.showCopyFeedback = false
            }, 3000L)
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private val shareLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Feedback is shown for any result, as share targets rarely report RESULT_OK.
            showCopyFeedback()
        }

    /**
     * Shares the provided text using an intent.
     *
     * @param text The text to be shared.
     */
    private fun shareText(text: String) {
        // with returns createChooser's result, so the chooser wrapping the SEND intent is what
        // gets launched. The text serves as subject, body and chooser title.
        shareLauncher.launch(with(Intent(Intent.ACTION_SEND)) {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, text)
            putExtra(Intent.EXTRA_TEXT, text)
            Intent.createChooser(this, text)
        })
        // Stored as epoch milliseconds when the chooser opens, whatever the user then picks.
        // RecoveryWallFragment removes this key.
        PreferencesProvider.getPreferences(requireContext()).edit().putLong("share_date", Date().time)
            .apply()
        // Also sets the tracker's shareDate, which switches a Reported case to the reported status
        // text.
        TheftCaseTracker.getOrCreate(tc = null, context = requireContext())
            ?.apply { shareDate = Date() }
    }

    /**
     * Shows the report date of the theft case.
     *
     * @param theftCase The theft case for which to display the report date.
     */
    private fun showReportDate(theftCase: TheftCase) {
        // Without a report date the date field is left unchanged.
        theftCase.reportDate?.let { date ->
            binding?.let {
                it.date =
                    AppHelper.formatTheftCaseDate(requireContext(), LocalDate(date))
            }
        }
    }

    /**
     * Attaches touch listeners to views to hide the keyboard when touched.
     *
     * @param view The view to which touch listeners should be attached.
     */
    private fun attachTouchListeners(view: View) {
        // Edit texts are skipped so that tapping one doesn't hide its own keyboard. Returning
        // false leaves the touch unconsumed, so normal handling continues.
        if (view !is AppCompatEditText) {
            view.setOnTouchListener { v, event ->
                hideKeyboard2()
                false
            }
        }
        // Recurses through the whole view tree under the given view.
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                attachTouchListeners(view.getChildAt(index))
            }
        }
    }

    /**
     * Binds the theft case data to the UI components.
     *
     * @param theftCase The theft case to bind.
     * @param bikeType The type of the bike associated with the theft case.
     * @param bike The bike associated with the theft case.
     */
    fun bindTheftCase(theftCase: TheftCase, bikeType: String, bike: Bike) {
        binding?.let { binding ->
            binding.model = this@TheftCaseDetailFragment
            binding.theftCase = theftCase
            binding.bikeType = bikeType
            binding.bike = bike
            // Throws if the store state is not an AppState.
            binding.countries = AppStore.getStore().state.countryState.countries

            // Must run after bike and theftCase are set on the binding, because canReportToPolice
            // reads them from there.
            if (canReportToPolice()) {
                binding.switch2.setText("-")
                binding.policeLabel.text = getString(R.string.police_reportno)
            } else {
                binding.switch2.setText(theftCase.policeCaseNumber)
                binding.policeLabel.text = getString(R.string.police_casenumber)
                binding.policeAction.visibility = View.GONE
            }
            theftCase.partner?.logo?.let { str3 ->
                Glide.with(requireContext()).asBitmap().load(str3).into(binding.logo)
            }
            // Passed on to the actions screen opened by closeScreen and onReportClick.
            this@TheftCaseDetailFragment.cancellable = theftCase.cancellable
            showReportDate(theftCase)
            attachTouchListeners(binding.theftCaseLayout)
        }
    }

    companion object Companion {
        /**
         * Creates a new instance of TheftCaseDetailFragment.
         *
         * @return A new instance of TheftCaseDetailFragment.
         */
        fun newInstance(): TheftCaseDetailFragment {
            // Takes no arguments; the case comes from the view model.
            val args = Bundle()
            val fragment = TheftCaseDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
