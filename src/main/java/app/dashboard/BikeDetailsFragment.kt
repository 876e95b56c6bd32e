/*
 * Shows the settings screen for the current bike as a grid of sections and sends each tapped
 * setting to its screen. The presenter is created in onCreate, attached once the view exists and
 * released in onDestroyView. It calls back with onBikeLoaded, which records the bike and its
 * ownership and rebuilds the sections, and with onFriendsCountChanged after a share request. Taps
 * arrive in onActionClicked as string tags, which may show an explanation card instead of
 * navigating. Most destinations open through LevelUtil.openLevel with a tag string.
 */
package app.dashboard

import databinding.BikeSettingsBinding
import presenters.BikeDetailsPresenter
import account.AccountStore
import account.Session2
import app.bike.assistance.AssistanceFragment
import app.bike.share.FriendListFragment
import app.bike.share.ShareBikeFragment
import emergencycontact.EmergencyContactFragment
import app.level.LevelUtil
import app.notifications.settings.NotificationSettingsFragment
import app.settings.BikeSettingsList
import app.settings2.DeleteBikeFragment
import app.subscription.AppHelper
import app.subscription.SubscriptionChecker
import app.subscription.SubscriptionNavigator
import app.theft.ui.ImeiConfirmFragment
import app.troubleshooting.TroubleshootingFragment
import app.util.ContactDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import base.ButtonClickListener
import cylevel.BikeRegistrationFragment
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager
import com.privalio.R
import com.privalio.activity.DashboardActivity
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import privacy.PrivacyPolicyFragment
import bikeswitch.BikeSwitchFragment
import profile.ProfileFragment
import analytics.Analytics
import adapters.BikeDetailsAdapter
import listeners.BikeDetailsActionListener
import listeners.BikeSelectionListener

class BikeDetailsFragment : BaseFragment<Any>(), BikeDetailsActionListener,
    BikeSelectionListener, ButtonClickListener {

    companion object {
        fun newInstance(): BikeDetailsFragment = BikeDetailsFragment()
    }

    private var presenter: BikeDetailsPresenter? = null
    private var bike: Bike? = null

    private var dialog: ContactDialog? = null
    /**
     * Set from each loaded bike and read by the owner-only and stolen-bike checks in
     * onActionClicked; it is false until the first bike arrives.
     */
    private var isOwner: Boolean = false
    private var remoteConfig: Session2? = null
    private var binding: BikeSettingsBinding? = null

    private var adapter: BikeDetailsAdapter? = null
    private val items = ArrayList<BikeSettingsList>()
    private val spanCount: Int = 4
    private var bikes: List<Bike> = ArrayList()

    override fun hideFragments() {
        activity?.apply {
            supportFragmentManager?.beginTransaction()?.remove(this@BikeDetailsFragment)?.commit()
        }

        activity?.apply {
            supportFragmentManager?.beginTransaction()?.hide(this@BikeDetailsFragment)?.commit()
        }
    }

    /**
     * Holds the tag most recently passed to onActionClicked.
     */
    private var buttonTag: String = ""

    /**
     * Passes a tap through four checks in order: connectivity subscription, ownership, stolen
     * bike, then recovery restriction. Only after all of them does it dispatch on the tag, and a
     * check that shows the card returns early. Example: a non-owner who has a subscription taps
     * share_options; the first check does not apply to that tag, and the second shows the
     * owner-only card.
     */
    override fun onActionClicked(buttonTag: String) {
        this.buttonTag = buttonTag
        // Only crash_detection and bike_recovery need a connectivity subscription. The card, and
        // the early return, happen only when the binding has a card.
        if ((buttonTag == "crash_detection"  || buttonTag == "bike_recovery") && !SubscriptionChecker.hasConnectivitySubscription()) {
            val card = binding?.card
            if (card != null) {
                card.setTitle(getString(R.string.connected_tracking_not_activated))
                card.setDescription(getString(R.string.contact_us_by_message))
                ContactDialog().show(requireContext(), card.cardView)
                binding?.cardVisible = true
                return
            }
        }
        // Uses isOwner from the last onBikeLoaded, so before any bike loads these four actions
        // show the owner-only card.
        if ((buttonTag == "bike_recovery" || buttonTag == "roadside_assistance" || buttonTag == "share_options" || buttonTag == "crash_detection") && !isOwner) {
            val card = binding?.card
            if (card != null) {
                card.setTitle(getString(R.string.only_owner_access))
                card.setDescription(getString(R.string.contact_us_by_message))
                ContactDialog().show(requireContext(), card.cardView)
                binding?.cardVisible = true
                return
            }
        }
        // For an owner whose bike is marked stolen, removing, sharing and crash detection show the
        // transfer card instead.
        if (buttonTag == "remove_bike" || buttonTag == "share_options" || buttonTag == "crash_detection") {
            if (bike?.stolen == true && isOwner) {
                val card = binding?.card
                if (card != null) {
                    card.setTitle(getString(R.string.bike_in_transfer))
                    card.setDescription(getString(R.string.bike_in_transfer_message))
                    ContactDialog().show(requireContext(), card.cardView)
                    binding?.cardVisible = true
                    return
                }
            }
        }

        // When the session marks recovery as restricted and there is no insurance subscription,
        // the tap stops here and no card is shown.
        if (buttonTag == "bike_recovery") {
            remoteConfig?.apply {
                if(isRecoveryRestricted
                    && !SubscriptionChecker.hasInsuranceSubscription()) {
                        return
                    }
            }
        }

        when (buttonTag) {
            "troubleshooting" -> {

                LevelUtil.openLevel(requireActivity(), TroubleshootingFragment.newInstance(), "com.privalio.TroubleshootingFragment")
            }
            "notification_settings" -> {
                LevelUtil.openLevel(requireActivity(), NotificationSettingsFragment.newInstance(), "com.privalio.NotificationSettingsFragment")
            }
            "crash_detection" -> {
                LevelUtil.openLevel(requireActivity(), EmergencyContactFragment.newInstance(), "com.privalio.CrashDetectionFragment")
            }
            "bike_recovery" -> {
                LevelUtil.openLevel(requireActivity(), ImeiConfirmFragment.newInstance(), "com.privalio.component.theftcase.fragment.TheftCaseOnBoardingStartFragment")
            }
            "profile" -> {
                LevelUtil.openLevel(requireActivity(), ProfileFragment.newInstance(), "com.privalio.component.profile.fragment.ProfileFragment")
            }
            "remove_bike" -> {
                LevelUtil.openLevel(requireActivity(), DeleteBikeFragment.newInstance(), "com.privalio.component.deletebike.fragments.DeleteBikeFragment")
            }
            "faq" -> {
                activity?.apply {
                    AppHelper.openFaq(this, R.id.url_faqs)
                }
            }
            "privacy_policy" -> {
                LevelUtil.openLevel(requireActivity(), PrivacyPolicyFragment.newFragment(), PrivacyPolicyFragment.tag)
            }
            "share_options" -> {
                // Loading stays on until the presenter reports the friend count through
                // onFriendsCountChanged.
                binding?.loading = true
                presenter?.share()
            }
            "roadside_assistance" -> {
                LevelUtil.openLevel(requireActivity(), AssistanceFragment.newInstance(), AssistanceFragment.screenName)
            }
            "new_bike" -> {
                openBikeRegistration()
            }
            "subscriptions" -> {
                activity?.apply {
                    // The return inside run leaves onActionClicked entirely. The delete account
                    // page therefore opens only when there is no session or no subscription is
                    // required.
                    AccountStore.get()?.session?.run {
                        if(isSubscriptionRequired) {
                            SubscriptionNavigator.showWebView(this@apply)
                            return
                        }
                    }
                    SubscriptionNavigator.showDeleteAccountPage(this@apply)
                }
            }
            "switch_bike" -> {
                LevelUtil.openLevel(requireActivity(), BikeSwitchFragment.newInstance(), "bike_switch")
            }
        }
    }

    private fun openBikeRegistration() {
        LevelUtil.openLevel(
            requireActivity(), BikeRegistrationFragment.newInstance(), "com.privalio.component.cylevel.activity.BikeRegistrationFragment")
    }

    /**
     * The presenter lives as long as the fragment, while it is attached per view in onViewCreated
     * and released in onDestroyView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = BikeDetailsPresenter()
        dialog = ContactDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BikeSettingsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.release()
    }

    /**
     * Ends the share flow by clearing loading. A count above zero opens the friend list; zero
     * opens the invite screen.
     */
    override fun onFriendsCountChanged(count: Int) {
        binding?.loading = false
        if (count > 0) {
            LevelUtil.openLevel(
                requireActivity(),
                FriendListFragment.newInstance(),
                "com.privalio.FriendListFragment"
            )
        } else {
            LevelUtil.openLevel(
                requireActivity(),
                ShareBikeFragment.newInstance(),
                "com.privalio.InviteFriendFragment"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen("settings.dashboard")
    }

    /**
     * The host activity must be a DashboardActivity, or the cast throws. The binding's listeners
     * and loading flag are set before the presenter is attached, and the session is read again
     * each time the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as DashboardActivity).setNavVisible(false)
        subscribeToEvents()
        binding?.apply {
            listener = this@BikeDetailsFragment
            card.setListener(this@BikeDetailsFragment)
            loading = false
        }
        presenter?.attach(this)
        remoteConfig = AccountStore.get()?.session
    }

    /**
     * Anchors the contact dialog to the card view, then hides the card.
     */
    override fun showContactDialog() {
        ContactDialog().showDialog(requireContext(), binding?.card?.cardView)
        binding?.cardVisible = false
    }

    /**
     * Creates a new adapter over items on each call. With a span count of 4 and every item taking
     * one span, ten items lay out as rows of 4, 4 and 2.
     */
    private fun setupRecyclerView() {
        adapter = BikeDetailsAdapter(items, this)
        val lm = StickyHeaderGridLayoutManager(spanCount)
        binding?.recyclerView?.apply {
            setHasFixedSize(true)
            layoutManager = lm
            adapter = this@BikeDetailsFragment.adapter
        }
        lm.setSpanSizeLookup(SpanLookup())
    }

    class SpanLookup : StickyHeaderGridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(type: Int, num: Int): Int {
            return 1
        }
    }

    override fun onRefresh() {
    }

    /**
     * Stores the bike and its ownership so that later taps are checked against the current bike,
     * then rebuilds the list.
     */
    override fun onBikeLoaded(bike: Bike, crashEmergency: Int, bikeFeatures: BikeFeatures) {
        this.bike = bike
        isOwner = bike.isOwner

        populateSections(bike, crashEmergency, bikeFeatures)
    }

    /**
     * Replaces the items with exactly two sections. With no session, both sections are built from
     * null arrays.
     */
    private fun populateSections(bike: Bike, crashEmergency: Int, features: BikeFeatures) {
        items.clear()

        val session = AccountStore.get()?.session
        // one section per string array: titles first, then values
        val sections = arrayOf(session?.getItemTitles(), session?.getItemValues())

        sections.forEach { section ->
            items.add(BikeSettingsList(requireContext(), section, bike, crashEmergency, features))
        }
        setupRecyclerView()
    }
}
