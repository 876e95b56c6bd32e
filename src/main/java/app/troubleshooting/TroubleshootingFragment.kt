/*
 * Shows one troubleshooting card whose title, subtitle and card type come from the arguments
 * bundle. An ErrorStatePresenter, created only when TroubleshootingChecker yields a checker, loads
 * data and calls back showItems and updateStates with maps keyed by card type; this fragment reads
 * only its own cardType entry. The received status drives the action button and decides whether
 * the issue rows and help pages may expand. Card clicks toggle expansion, or open a diagnosis card
 * when the displayed status reads paused.
 */
package app.troubleshooting

import databinding.ItemTroubleshootingBinding
import databinding.TroubleshootingBinding
import app.troubleshooting3.TroubleshootingChecker
import model.CardType
import model.TroubleshootingStatus
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import animation.ViewAnimator
import app.R
import base.BaseFragment
import callbacks.TroubleshootingCardCallbacks
import com.privalio.component.troubleshooting.service.model.TroubleshootingItemModel
import navigation.LevelNavigator
import app.troubleshooting2.ErrorStatePresenter

class TroubleshootingFragment : BaseFragment<Any>(), TroubleshootingCardCallbacks {

    /**
     * Set to null in onDestroyView, and every view access goes through binding?., so callbacks
     * that arrive after the view is gone do nothing.
     */
    private var binding: TroubleshootingBinding? = null
    private var presenter: ErrorStatePresenter? = null
    /**
     * Holds the last status received for this card; showHelpPages and refreshHelpPages check it
     * before expanding anything.
     */
    private var status : TroubleshootingStatus = TroubleshootingStatus.NotStarted
    /**
     * Stays null when the bundle has no "card_type" entry.
     */
    private var cardType : CardType? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TroubleshootingBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is detached before the binding is dropped, so it stops calling back into
        // views that are being released.
        presenter?.detachView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no checker, the presenter stays null, and neither items nor states are ever loaded.
        presenter = TroubleshootingChecker.from(requireContext())?.let { ErrorStatePresenter(it) }
        presenter?.attachView(this)
        binding?.run {
            setCardTitle(arguments?.getString("card_title"))
            setCardSubtitle(arguments?.getString("card_subtitle"))
            setExpanded(false)
            setHelpPagesVisible(false)
            setStatusText(getString(R.string.status_ok))
            setButtonHint(getString(R.string.status_button_hint))


        }
        // valueOf throws on a name that is not a CardType constant; cardType is assigned before
        // loadStates so that the presenter's callbacks can find this card's entry.
        cardType = arguments?.getString("card_type")?.let {
            CardType.valueOf(it)
        }
        presenter?.loadStates()
    }


    /**
     * Rebuilds the list from scratch: old rows are removed, then each item is inflated without
     * attaching and added in order.
     */
    private fun renderItems(items: ArrayList<TroubleshootingItemModel>) {
        binding?.troubleshootingLayout?.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())
        items.forEach {
            val cardBinding = ItemTroubleshootingBinding.inflate(inflater, binding?.troubleshootingLayout, false)
            cardBinding.setItemValue(it.itemValue)
            cardBinding.setItemTitle(it.itemTitle)
            // The ethernet row is recognised by matching its title against the localized string,
            // and it alone gets an icon with 8 pixels of padding.
            if(it.itemTitle == context?.getString(R.string.ethernet_title)) {
                val image = ContextCompat.getDrawable(requireContext(),R.drawable.ic_ethernet)
                cardBinding.itemTitleView.compoundDrawablePadding = 8
                cardBinding.itemTitleView.setCompoundDrawablesWithIntrinsicBounds(image, null,null, null)
            }
            binding?.troubleshootingLayout?.addView(cardBinding.root)
        }

    }


    /**
     * Collapses the card and clears its click listener, so taps do nothing until
     * attachClickListener runs again.
     */
    private fun hideIssues() {
        binding?.run {
            setExpanded(false)
            setHelpPagesVisible(false)
            helpPagesButton.visibility = View.GONE
            troubleshootingLayout.visibility = View.GONE
            setClickListener(null)
        }
    }

    /**
     * Replaces the content of fragment_host with a diagnosis card; commit schedules the
     * transaction rather than running it at once.
     */
    private fun openDiagnosis() {
        val title = getString(R.string.diagnosis_card_title)
        val subtitle = getString(R.string.diagnosis_card_subtitle)
        val buttonText = getString(R.string.diagnosis_button)
        val fragment = DiagnosisCardFragment.newInstance(title,subtitle, buttonText = buttonText)
        requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fragment_host,fragment,"com.privalio.TSDiagnosisCardFragment").commit()
    }

    private fun updateStatus(status: TroubleshootingStatus) {
        when(status) {
            TroubleshootingStatus.NotStarted -> {
                // With no message, updateActionButton hides the button.
                updateActionButton()
            }
            TroubleshootingStatus.IssuesFound -> {
                updateActionButton(getString(R.string.status_check_issue_button), R.color.colorNegative, R.drawable.ic_error)
            }
            TroubleshootingStatus.Ok -> {
                updateActionButton(getString(R.string.status_ok), R.color.colorNegative, R.drawable.ic_ok)
            }
            TroubleshootingStatus.Queued -> {
                updateActionButton(getString(R.string.troubleshooting_queued_hint),R.color.colorPresence, R.drawable.ic_in_work)
            }
            TroubleshootingStatus.Paused -> {
                updateActionButton(getString(R.string.status_paused), R.color.colorPresence, R.drawable.ic_in_work)
            }
            TroubleshootingStatus.ApiError -> {
                // ApiError looks the same as IssuesFound, and both keep the issue rows expandable.
                updateActionButton(getString(R.string.status_check_issue_button), R.color.colorNegative, R.drawable.ic_error)
            }
            else -> {
                // Covers any status not listed above.
                updateActionButton(getString(R.string.status_unknown), R.color.colorNegative, R.drawable.ic_unknown)
            }
        }
    }
    /**
     * A null message hides the button and resets the status text to the OK string; otherwise the
     * button shows the message, takes the given colour and uses the icon as its background.
     */
    private fun updateActionButton(message : String? = null, @ColorRes color: Int = R.color.colorNegative, @DrawableRes icon: Int = R.drawable.ic_ok) {
        Unit.run {
            binding?.run {
                this.statusButton?.run {
                    if(message == null) {
                        setStatusText(getString(R.string.status_ok))
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        setStatusText(message)
                        setTextColor(ContextCompat.getColor(requireContext(), color))
                        background = ContextCompat.getDrawable(requireContext(),icon)
                    }
                }

            }
        }

    }

    // region public functions
    override fun showItems(items: HashMap<CardType, ArrayList<TroubleshootingItemModel>>) {
        // Only a non-empty list for this card's type is rendered; the rows and help button start
        // hidden until an expand.
        items[cardType]?.run {
           if(isNotEmpty()) {
               binding?.troubleshootingLayout?.visibility = View.GONE
               binding?.helpPagesButton?.visibility = View.GONE
               renderItems(this)
           }
        }
    }
    /**
     * Any status other than IssuesFound or ApiError collapses the card and detaches its click
     * listener.
     */
    override fun updateStates(states: HashMap<CardType, TroubleshootingStatus>) {
        states[cardType]?.run {
            updateStatus(this)
            status = this
            if(this != TroubleshootingStatus.IssuesFound && this != TroubleshootingStatus.ApiError) {
                hideIssues()
            }
        }
    }
    fun showHelpPages() {
        if(status == TroubleshootingStatus.IssuesFound || status == TroubleshootingStatus.ApiError) {
            binding?.run {
                setExpanded(true)
                // System cards never show the help pages button.
                if(cardType != CardType.System) {
                    ViewAnimator().expand(helpPagesButton)
                    setHelpPagesVisible(true)
                }
                ViewAnimator().expand(troubleshootingLayout)

            }
        }
    }
    // endregion

    // region dialogUpdate
    private fun refreshHelpPages() {
        // Only issue states on non-System cards have help pages to toggle.
        if(status == TroubleshootingStatus.IssuesFound || status == TroubleshootingStatus.ApiError) {
            if(cardType != CardType.System) {
                toggleHelpPages()
            }
        }
    }

    private fun toggleHelpPages() {
        binding?.run {
            // If the value is null, not() keeps it null, so the else branch collapses the button;
            // otherwise true becomes false and collapses, while false becomes true and expands.
            setHelpPagesVisible(getHelpPagesVisible()?.not())
            if(getHelpPagesVisible() == true) {
                ViewAnimator().expand(helpPagesButton)
            } else {
                ViewAnimator().collapse(helpPagesButton)
            }

        }
    }
    // endregion

    // region buttonClickListener

    override fun onShowIssuesClicked() {
        // A null cardType becomes "null"; the same string is both the fragment argument and the
        // tag suffix, for example "…TSIssuesFragmentSystem".
        cardType.toString().run {
            LevelNavigator.openLevel(requireActivity(), IssuesFragment.newInstance(this), "com.privalio.TSIssuesFragment${this}")
        }
    }

    override fun onCardClicked() {
        binding?.run {
            // This return leaves onCardClicked itself, so refreshHelpPages is skipped when the
            // diagnosis opens.
            if(getStatusText() == getString(R.string.status_paused)) {
                openDiagnosis()
                return
            } else {
                // A null expanded value counts as collapsed, so the first tap expands the card.
                setExpanded(getExpanded() != true)
                if(getExpanded() == true) {
                    ViewAnimator().expand(troubleshootingLayout)
                    cardHeader.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.overflowLightAlternative))

                } else {
                    ViewAnimator().collapse(troubleshootingLayout)
                    cardHeader.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_horizon))

                }
            }

        }


        // Runs after the expansion toggle, so the help pages follow each tap on an issue card.
        refreshHelpPages()
    }

    override fun attachClickListener() {
        binding?.setClickListener(this)
    }
    // endregion

    companion object {
        /** The troubleshooting screen that the bike settings open: the three cards and the run. */
        fun newInstance(): androidx.fragment.app.Fragment = TroubleshootingDashboardFragment()

        /**
         * The arguments are read back in onViewCreated, and cardType must be a CardType constant
         * name.
         */
        fun newInstance(cardTitle: String, cardSubtitle: String?, cardType: String): TroubleshootingFragment {
            return TroubleshootingFragment().apply {
                arguments = Bundle().apply {
                    putString("card_title", cardTitle)
                    putString("card_subtitle", cardSubtitle)
                    putString("card_type", cardType)
                }
            }
        }
    }
}
