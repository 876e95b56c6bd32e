/*
 * Shows a bike's connectivity subscription with its dates and logo, plus manage, disconnect and
 * remove actions. onCreate makes the presenter and action sheet, and onCreateView inflates the
 * binding. onViewCreated fills the binding from the account config and SubscriptionChecker,
 * registers a layout listener and only then binds the presenter. onDestroyView detaches the
 * presenter and removes that listener. Remove and disconnect both open a web view for the stored
 * bike, so they do nothing until bindBike has run.
 */
package app.bike.ui

import account.AccountStore
import analytics.Analytics
import base.BaseFragment
import app.ui.BikeCallback
import app.util.ContactDialog
import contract.SubscriptionActions
import databinding.SubscriptionBinding
import app.subscription.AppHelper
import app.subscription.SubscriptionChecker
import app.subscription.SubscriptionNavigator
import app.bike.presenter.ConnectivityPresenter
import app.level.LevelUtil
import android.os.Bundle
import app.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.bumptech.glide.Glide
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.CTSubscriptionModel

class SubscriptionFragment : BaseFragment<Any>(),
    SubscriptionActions,
    BikeCallback{

    /**
     * Created in onCreate and detached in onDestroyView. Touching it earlier throws.
     */
    private lateinit var presenter: ConnectivityPresenter
    private var actionSheet: ContactDialog? = null
    private var binding: SubscriptionBinding? = null
    private var bike: Bike? = null
    private var headerHeight: Int = 0
    /**
     * The registered instance is kept so that onDestroyView can remove exactly that listener.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    companion object {
        fun newInstance(): SubscriptionFragment {
            return SubscriptionFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionSheet = ContactDialog()
        presenter = ConnectivityPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SubscriptionBinding.inflate(inflater, container, false)
        binding?.root?.let { LevelUtil.setupRootView(it, requireActivity()) }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
        // The listener is removed while the binding still references the root.
        layoutListener?.let { binding?.root?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListener = null
    }

    override fun bindBike(bike: Bike) {
        this.bike = bike
        binding?.setBike(bike)
        // A null image URL is passed on as an empty string.
        binding?.setBikeImage(if (bike.bikeImageUrl == null) "" else bike.bikeImageUrl)
    }

    override fun showManageSheet() {
        binding?.let { ContactDialog().showSheet(requireContext(), it.manageRow.row) }
    }

    override fun onRemoveClick() {
        context?.let { showMessage(it.getString(R.string.menu_remove_bike)) }
    }

    override fun onAttachedToUi() {
   }

    override fun bindSubscription(subscription: CTSubscriptionModel) {
        // Without a view or either date, nothing is shown. This check is what the !! assertions
        // below depend on.
        if (binding == null || subscription.endDate == null || subscription.startDate == null) return
        binding?.apply {
            setStartDate(AppHelper.formatDate(requireContext(), R.string.format_date, subscription.startDate!!))
            setEndDate(AppHelper.formatDate(requireContext(), R.string.format_date, subscription.endDate!!))

            // When every connectivity subscription has ended, the row is labelled as the free
            // tier.
            if (SubscriptionChecker.allConnectivityEnded()) {
                connectivityRow.label.setLabel(getString(R.string.details_subscription_free_title))
            }
            Glide.with(requireContext()).asBitmap().load(subscription.logoUrl).into(logoRow.logo)
        }
    }

    override fun onCloseClick() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("bike.connectivityDetails")
    }

    override fun onDisconnectClick() {
        context?.let { showMessage(it.getString(R.string.disconnect_popup_description)) }
    }

    private fun showMessage(text: String) {
        // With no bound bike, no web view opens. The bike's id and a theme name go to the
        // navigator along with the text.
        bike?.let {SubscriptionNavigator.showCustomWebView(requireActivity(), it.id, getString(R.string.instabug_color_theme_name), text) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeToEvents()
        binding?.apply {
            listener = this@SubscriptionFragment
            titleText = getString(R.string.menu_remove_bike)
            actionLabel = getString(R.string.add_subscription)
            // A missing config allows managing by default.
            isManageable = AccountStore.getInstance()?.getConfig()?.canManageSubscription() ?: true
            setConnected(SubscriptionChecker.hasConnectivitySubscription())
            // This records the header height on every layout pass.
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener { measureHeader(this) }.also { root.viewTreeObserver.addOnGlobalLayoutListener(it) }
            headerView.setListener(this@SubscriptionFragment)
            headerView.setTitle(defaultTitle())

            // Without a connectivity subscription, the title changes, the logo, connectivity row
            // and footer are hidden, and the manage row is shown.
            if (!SubscriptionChecker.hasConnectivitySubscription()) {
                headerView.setTitle(context?.getString(R.string.disconnect_popup_description))
                logoRow.root.visibility = View.GONE
                connectivityRow.root.visibility = View.GONE
                manageRow.root.visibility = View.VISIBLE
                footer.visibility = View.GONE
            }
        }
        // The presenter is bound last, once the listener and header are set up.
        presenter.bindView(this@SubscriptionFragment)
    }

    private fun measureHeader(binding: SubscriptionBinding) {
        headerHeight = binding.headerContainer.measuredHeight
    }
}
