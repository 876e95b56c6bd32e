/*
 * A bike deletion screen that gates deletion on subscription counts from SubscriptionChecker. It
 * switches between a blocked state, with a manage-subscriptions button, and an allowed state that
 * shows the delete layout. DeletePresenter is attached in onCreate and detached in onDestroy. It
 * performs the deletion and reports back through onBikeDeleted or onDeleteBikeFailed.
 * onViewCreated wires the binding handler and toolbar first, then computes the deletion state,
 * fills the description texts and hooks up the manage button, in that order.
 */
package app.settings2

import account.AccountStore
import analytics.Analytics
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import com.privalio.R
import app.ui.BikeCallback
import databinding.DeleteBikeBinding
import deletebike.DeleteBikeView
import app.error.ErrorFragment
import app.level.LevelUtil
import app.navigation.NavigationHelper
import presenter.DeletePresenter
import store.AppStore
import subscription.SubscriptionType
import tracking.EventTracker
import app.util.ContactDialog
import ui.TextFormatter
import app.subscription.AppHelper
import app.subscription.SubscriptionChecker
import app.subscription.SubscriptionNavigator

class DeleteBikeFragment : BaseFragment<Any>(), DeleteBikeView, BikeCallback {

    /**
     * Null until onCreateView runs; every use goes through a safe call.
     */
    private var binding: DeleteBikeBinding? = null
    private var presenter: DeletePresenter? = null
    /**
     * Shows and hides the delete button with a 200 ms duration when the confirmation checkbox
     * changes.
     */
    private var animator: ContactDialog? = null

    /**
     * With no connectivity or insurance subscriptions, deletion is allowed outright. Otherwise the
     * end dates are shown and deletion stays blocked while any connectivity subscription counts as
     * active or a next subscription exists. For example, one connectivity subscription with an
     * active count of zero, no insurance and no next subscription gives the allowed state with
     * dates visible.
     */
    private fun refreshDeletionState() {
        val connectivitySubscriptions = SubscriptionChecker.countSubscriptions(SubscriptionType.CONNECTIVITY)
        val insuranceSubscriptions = SubscriptionChecker.countSubscriptions(SubscriptionType.INSURANCE)
        val hasActiveSubscriptions = connectivitySubscriptions != 0 || insuranceSubscriptions != 0

        if (!hasActiveSubscriptions) {
            showEmptyState()
            return
        }

        binding?.subscriptionsLayout?.visibility = View.VISIBLE

        showConnectivityDate()
        showInsuranceDate()

        // A second count of the same type, called with active = true, decides whether connectivity
        // alone blocks deletion.
        val hasActiveConnectivity =
            SubscriptionChecker.countSubscriptions(SubscriptionType.CONNECTIVITY, active = true) > 0

        // Branch order matters: active connectivity blocks without showing warnings, and the two
        // warnings appear only in the next-subscription case.
        when {
            hasActiveConnectivity -> setDeleteState(false)
            SubscriptionChecker.hasNextSubscription() -> {
                showWarnings()
                setDeleteState(false)
            }

            else -> setDeleteState(true)
        }
    }

    private fun showWarnings() {
        binding?.let { b ->
            b.dripWarningText.visibility = View.VISIBLE
            b.dripWarningText.text = getString(2131952869)

            b.cancelWarningText.visibility = View.VISIBLE
            b.cancelWarningText.text = getString(2131952359)
        }
    }

    private fun showConnectivityDate() {
        // A true first flag shows a fixed text; otherwise the second value is a date shown as a
        // formatted duration until it, and a null date hides both the title and the info rows.
        val endDate = SubscriptionChecker.findSubscriptionEnd(SubscriptionType.CONNECTIVITY)

        binding?.let { b ->
            if (endDate.first) {
                b.connectivityInfoText.text = getString(2131952871)
            } else {
                val dateTime = endDate.second
                if (dateTime != null) {
                    b.connectivityInfoText.text = TextFormatter.format(
                        requireContext(),
                        AppHelper.formatDurationUntil(requireContext(), dateTime)
                    )
                } else {
                    b.connectivityTitleText.visibility = View.GONE
                    b.connectivityInfoText.visibility = View.GONE
                }
            }
        }
    }

    private fun showInsuranceDate() {
        val endDate = SubscriptionChecker.findSubscriptionEnd(SubscriptionType.INSURANCE)

        binding?.let { b ->
            b.insuranceTitleText.text = getString(2131952454)

            if (endDate.first) {
                b.insuranceInfoText.text = getString(2131952868)
            } else {
                val dateTime = endDate.second
                if (dateTime != null) {
                    b.insuranceInfoText.text = TextFormatter.format(
                        requireContext(),
                        AppHelper.formatDurationUntil(requireContext(), dateTime)
                    )
                } else {
                    b.insuranceTitleText.visibility = View.GONE
                    b.insuranceInfoText.visibility = View.GONE
                }
            }
        }
    }

    private fun setupDeleteButton() {
        binding?.manageSubscriptionsButton?.setOnClickListener { onDeleteClick(it) }
    }

    private fun onDeleteClick(view: View) {
        // Nothing happens once the fragment is detached from its activity.
        val activity = activity ?: return
        // Web-managed accounts go to the web view; a false result, a missing account or a missing
        // AccountStore instance lead to the delete-account page.
        if (AccountStore.getInstance()?.getAccount()?.isWebManaged() == true) {
            SubscriptionNavigator.showWebView(activity)
        } else {
            SubscriptionNavigator.showDeleteAccountPage(activity)
        }
    }

    private fun populateDescriptions() {
        val state = AppStore.getStore().state
        // A missing features object counts as connected, because only an explicit true marks the
        // bike as non-connected.
        val isNotConnected = state.featuresState.features?.nonConnected == true

        binding?.let { b ->
            b.setDataText(if (!isNotConnected) getString(R.string.delete_bike_data_single) else getString(R.string.delete_bike_data_single_non_connected))

            // Non-connected bikes get no connected-section text at all.
            b.setConnectedText(if (!isNotConnected) getString(R.string.delete_bike_connected_single) else null)

            b.setServicesText(getString(R.string.delete_bike_services_single))

            b.setInsuranceText(getString(R.string.delete_bike_insurance_text))

            // With zero or two or more bikes, the multi-bike texts overwrite the first three; the
            // insurance text is the same in both cases.
            if (AppStore.getStore().state.bikeListState.bikes.size == 1) return@let

            b.setDataText(if (!isNotConnected) getString(R.string.delete_bike_data_multi) else getString(R.string.delete_bike_data_multi_non_connected))

            b.setConnectedText(if (!isNotConnected) getString(R.string.delete_bike_connected_multi) else null)

            b.setServicesText(getString(R.string.delete_bike_services_multi))
        }
    }

    /**
     * The title and all four sections always share one visibility.
     */
    private fun setSectionsHidden(hidden: Boolean) {
        val visibility = if (hidden) View.GONE else View.VISIBLE

        binding?.let { b ->
            b.sectionsTitle.visibility = visibility
            b.dataSection.visibility = visibility
            b.connectedSection.visibility = visibility
            b.servicesSection.visibility = visibility
            b.insuranceSection.visibility = visibility
        }
    }

    /**
     * Matches the allowed state of setDeleteState, but also hides the subscriptions layout, since
     * there are no subscriptions to list.
     */
    private fun showEmptyState() {
        binding?.let { b ->
            b.statusText.text = getString(R.string.delete_bike_status_allowed)
            setSectionsHidden(false)
            b.subscriptionsLayout.visibility = View.GONE
            b.manageSubscriptionsButton.visibility = View.GONE
            b.deleteLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The blocked and allowed states are exact opposites for the sections, the manage button and
     * the delete layout, so each call fully overwrites whichever state was there before.
     */
    private fun setDeleteState(enabled: Boolean) {
        binding?.let { b ->
            if (!enabled) {
                b.statusText.text = getString(R.string.delete_bike_status_blocked)
                setSectionsHidden(true)
                b.manageSubscriptionsButton.visibility = View.VISIBLE
                b.deleteLayout.visibility = View.GONE
            } else {
                b.statusText.text = getString(R.string.delete_bike_status_allowed)
                setSectionsHidden(false)
                b.manageSubscriptionsButton.visibility = View.GONE
                b.deleteLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun showProgress() {}

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        animator = ContactDialog()
        // The presenter gets this view immediately, so its callbacks can reach the fragment before
        // any view exists.
        presenter = DeletePresenter().also { it.attachView(this) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DeleteBikeBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onConfirmToggled() {
        // The handler flips the checkbox itself, then mirrors the new value into the binding.
        // Unchecking animates the delete button out, and checking animates it in.
        binding?.let { b ->
            b.confirmCheckbox.isChecked = !b.confirmCheckbox.isChecked
            b.setConfirmed(b.confirmCheckbox.isChecked)

            if (!b.confirmCheckbox.isChecked) {
                animator?.hide(b.deleteBikeButton, 200L)
                return
            }

            animator?.show(b.deleteBikeButton, 200L)
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen("settings.deleteBike")
    }

    override fun onBikeDeleted() {
        val activity = activity ?: return
        // Removing the last bike sends the user to bike registration; otherwise the main activity
        // restarts.
        if (AppStore.getStore().state.bikeListState.bikes
                .isEmpty()
        ) {
            NavigationHelper.showBikeRegistration(activity, true, false)
            return
        }

        NavigationHelper.restartMainActivity(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let { b ->
            b.setHandler(this)
            b.toolbar.setCallback(this@DeleteBikeFragment)
            b.descriptionText.text = TextFormatter.format(requireContext(), getString(R.string.delete_bike_description))
        }

        // Runs only after the handler and toolbar are bound, and before the description texts and
        // the manage button listener are set.
        refreshDeletionState()
        populateDescriptions()
        setupDeleteButton()
    }

    override fun onDeleteBikeClicked() {
        binding?.deleteBikeButton?.isEnabled = false

        // Disable the delete button for one second
        Handler(Looper.getMainLooper()).postDelayed(
            {
                binding?.deleteBikeButton?.isEnabled = true
            },
            1000L
        )

        // The tracking event is logged before the presenter call, so it fires whatever the
        // deletion outcome.
        EventTracker.logBikeDeletion()

        presenter?.deleteBike()
    }

    override fun onBackClicked() {
        parentFragmentManager.popBackStack()
    }

    override fun onDeleteBikeFailed() {
        // requireActivity throws if the fragment is no longer attached.
        val activity = requireActivity()

        // The error screen opens as a new level with the failure message, registered under the
        // given tag string.
        LevelUtil.openLevel(
            activity,
            ErrorFragment.newInstance(getString(R.string.delete_bike_failed)),
            "com.privalio.component.deleteaccount.fragments.DeleteAccountErrorFragment"
        )
    }

    companion object Factory {
        fun newInstance(): DeleteBikeFragment {
            val fragment = DeleteBikeFragment()
            // The fragment starts with an empty arguments bundle.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
