/*
 * Hosts the three step cards and drives one troubleshooting run through the presenter built from
 * the checker in onCreate. The cards are added as child fragments, each tagged with its step's
 * name, only on first creation. The presenter is bound in onViewCreated and calls back through the
 * DashboardView methods: statuses keep the start button disabled while any step is checking or
 * queued, and showAlert ends the run by re-enabling the cards and the start button and offering a
 * next action. Destroying the view resets the run and detaches the presenter, and destroying the
 * fragment lets the presenter clean up.
 */
package app.troubleshooting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.R
import app.level.LevelUtil
import app.subscription.AppHelper
import app.troubleshooting2.TroubleshootingDashboardPresenter
import app.troubleshooting2.view.DashboardView
import app.troubleshooting3.TroubleshootingChecker
import base.BaseFragment
import com.privalio.component.troubleshooting.service.model.TroubleshootingItemModel

/**
 * The troubleshooting screen: one card per step of the checker's chain (device, system, bike),
 * the start button, and what to do once the checks have run. The cards follow the checks
 * themselves; this screen starts the run and shows its outcome.
 */
class TroubleshootingDashboardFragment : BaseFragment<Any>(), DashboardView {

    private var presenter: TroubleshootingDashboardPresenter? = null
    /**
     * Accumulates statuses across calls: showStatuses merges each map in, and only showNotStarted
     * empties it.
     */
    private val statuses = HashMap<CheckType, CheckStatus>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = TroubleshootingChecker.from(requireContext())?.let { TroubleshootingDashboardPresenter(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.troubleshooting_dashboard, container, false)
        LevelUtil.applyLevelStyle(root, requireActivity())
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child fragment manager restores the cards itself, so they are added
        // only when there is no saved state; commitNow makes them exist before the presenter is
        // bound below.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.troubleshooting_card_device, card(CheckType.Device, R.string.troubleshooting_card_device, R.string.troubleshooting_card_device_desc), CheckType.Device.name)
                .add(R.id.troubleshooting_card_system, card(CheckType.System, R.string.troubleshooting_card_system, R.string.troubleshooting_card_system_desc), CheckType.System.name)
                .add(R.id.troubleshooting_card_bike, card(CheckType.Bike, R.string.troubleshooting_card_bike, R.string.troubleshooting_card_bike_desc), CheckType.Bike.name)
                .commitNow()
        }
        view.findViewById<View>(R.id.troubleshooting_back).setOnClickListener { onBackPressed() }
        view.findViewById<View>(R.id.troubleshooting_start).setOnClickListener { presenter?.startTroubleshooting() }
        // Bound after the click listeners are wired, so any callback made during binding finds the
        // screen complete.
        presenter?.bindView(this)
        presenter?.showBikeName()
    }

    override fun onDestroyView() {
        // Leaving the screen stops the run and sets every step back to not started.
        presenter?.resetTroubleshooting()
        presenter?.detachView()
        // The diagnosis card lives in the activity's fragment manager, not in this fragment's
        // child manager, so it is removed there; commitAllowingStateLoss lets the removal go
        // through even after state has been saved.
        requireActivity().supportFragmentManager.run {
            findFragmentByTag("com.privalio.TSDiagnosisCardFragment")?.let { beginTransaction().remove(it).commitAllowingStateLoss() }
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    private fun card(type: CheckType, title: Int, subtitle: Int) =
        TroubleshootingFragment.newInstance(getString(title), getString(subtitle), type.name)

    /**
     * Returns null once the view is gone, so callbacks that arrive after onDestroyView change
     * nothing.
     */
    private fun text(id: Int) = view?.findViewById<TextView>(id)

    override fun showBikeName(name: String) {
        text(R.id.troubleshooting_bike_name)?.text = name
    }

    override fun showStatuses(map: HashMap<CheckType, CheckStatus>) {
        statuses.putAll(map)
        // One step Queued or Checking keeps start disabled, even if every other step has finished;
        // it is enabled again only when none is in either state.
        val running = statuses.values.any { it == CheckStatus.Checking || it == CheckStatus.Queued }
        text(R.id.troubleshooting_start)?.isEnabled = !running
    }

    /** The cards show their own step's items. */
    override fun showDeviceMap(map: HashMap<CheckType, ArrayList<TroubleshootingItemModel>>) {
    }

    override fun showTroubleshootingStarted() {
        text(R.id.troubleshooting_message)?.setText(R.string.troubleshooting_running)
        // The action button stays hidden while the run is in progress, until showAlert brings it
        // back.
        view?.findViewById<Button>(R.id.troubleshooting_action)?.visibility = View.GONE
    }

    override fun showNotStarted() {
        // Clearing the merged statuses stops old states from keeping start disabled after a reset.
        statuses.clear()
        text(R.id.troubleshooting_start)?.isEnabled = true
        text(R.id.troubleshooting_message)?.setText(R.string.troubleshooting_intro)
        view?.findViewById<Button>(R.id.troubleshooting_action)?.visibility = View.GONE
    }

    /** The run is over: the cards take clicks again, and the screen offers the next step. */
    override fun showAlert(route: AlertRoute) {
        // Only the TroubleshootingFragment children get their click listeners back.
        childFragmentManager.fragments.filterIsInstance<TroubleshootingFragment>().forEach { it.attachClickListener() }
        text(R.id.troubleshooting_start)?.isEnabled = true
        // Errors pairs its message with no action, so its button is hidden; every other route
        // pairs a message with a button label.
        val (message, action) = when (route) {
            AlertRoute.ContactDealer -> R.string.troubleshooting_alert_contact_dealer to R.string.troubleshooting_action_contact_dealer
            AlertRoute.FindDealer -> R.string.troubleshooting_alert_find_dealer to R.string.troubleshooting_action_find_dealer
            AlertRoute.Faq -> R.string.troubleshooting_alert_faq to R.string.troubleshooting_action_faq
            AlertRoute.Errors -> R.string.troubleshooting_alert_errors to null
        }
        text(R.id.troubleshooting_message)?.setText(message)
        view?.findViewById<Button>(R.id.troubleshooting_action)?.apply {
            visibility = if (action == null) View.GONE else View.VISIBLE
            action?.let { setText(it) }
            // The listener is replaced on each alert: Faq opens the support URL, and the dealer
            // routes open the help pages of the Bike step as a level, tagged with that step's
            // name.
            setOnClickListener {
                if (route == AlertRoute.Faq) {
                    AppHelper.openFaq(requireActivity(), R.string.support_url)
                } else {
                    LevelUtil.openLevel(requireActivity(), IssuesFragment.newInstance(CheckType.Bike.name), "com.privalio.TSIssuesFragment${CheckType.Bike.name}")
                }
            }
        }
    }

    override fun showLockedMessage() {
        // Check anyway restarts the run with skipLockCheck set, and cancel only closes the dialog.
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.troubleshooting_locked)
            .setPositiveButton(R.string.troubleshooting_check_anyway) { _, _ -> presenter?.startTroubleshooting(skipLockCheck = true) }
            .setNegativeButton(R.string.troubleshooting_cancel, null)
            .show()
    }
}
