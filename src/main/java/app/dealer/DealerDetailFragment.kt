/*
 * Shows one dealer's details and keeps the data-binding flags (loading, contentHidden,
 * emptyDealer, fixed) in step with dealer and bike events. The lifecycle order matters. onCreate
 * builds the presenter and ContactDialog. onCreateView inflates the binding, then onViewCreated
 * binds the views and attaches the presenter, and onDestroyView detaches it and drops the binding.
 * A dealer arrives either through onDealerChanged, which also puts a DealerInfoFragment card into
 * fragment_dealer_container, or through setDealer, which DealersMapFragment calls after a map
 * pick. Both paths normalise the city text, and onDealerUnlinked clears the dealer and removes the
 * card again.
 */
package app.dealer

import app.R
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.util.ContactDialog
import app.databinding.DealerDetailBinding
import app.dealer.contract.DealerDetailView
import app.dealer.contract.DealerFragmentCallbacks
import app.dealer.contract.DealerSelectionListener
import app.dealer.presenter.DealerDetailPresenter
import app.level.LevelUtil
import app.ui.BikeCallback
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import com.privalio.component.history.cards.DealerInfoFragment
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Dealer
import java.util.Locale

class DealerDetailFragment: BaseFragment<Any>(), DealerDetailView, DealerSelectionListener, DealerFragmentCallbacks, BikeCallback {

    /**
     * Current dealer, set by onDealerChanged or setDealer and cleared by onDealerUnlinked and
     * onUnlinkClick; its city field is rewritten in place whenever a dealer is stored.
     */
    private var dealer: Dealer? = null
    private var bike: Bike? = null
    private var binding: DealerDetailBinding? = null
    private var dealerPresenter: DealerDetailPresenter? = null
    private var helper: ContactDialog? = null

    companion object {
        fun create(): DealerDetailFragment {
            return DealerDetailFragment()
        }
    }

    /**
     * Nothing in this class sets fixed back to false, so once a fixed dealer or a non-owned bike
     * is seen, the flag stays set for this binding.
     */
    private fun showFixedState() {
        binding?.fixed = true
    }

    /**
     * Pointing every nested binding's presenter at this fragment routes the layout's clicks to the
     * callbacks below; it also resets the view to loading with the content hidden.
     */
    private fun bindDealerViews() {
        binding?.let {
            it.presenter = this
            it.includeContact.presenter = this
            it.phoneButtonBar.presenter = this
            it.loading = true
            it.contentHidden = true
            it.dealer = dealer
        }
    }

    override fun onBikeCleared() {}

    /**
     * If both the incoming and the stored dealer are null, only the spinner stops. A null incoming
     * dealer with a stored one present changes nothing. A non-null dealer replaces the stored one
     * and opens its info card.
     */
    override fun onDealerChanged(dealer: Dealer?) {
        if (dealer == null && this.dealer == null) {
            binding?.loading = false
            Analytics.track("bike.withoutDealer")
            return
        }
        if (dealer != null) {
            Analytics.track("bike.withDealer")
            this.dealer = dealer
            showDealerInfo()
            binding?.let {
                // The stored dealer is the incoming object here, so that object is changed. For
                // example, "BARCELONA" becomes "Barcelona", while a null city or text that reads
                // "null" in any case becomes "".
                this.dealer?.city = dealer.city?.lowercase(Locale.getDefault())?.capitalize()
                    ?.takeIf { city-> !city.equals("null", ignoreCase = true) } ?: ""

                it.dealer = this.dealer
                it.emptyDealer = true
                it.loading = true
                // loading was set to true on the line above, so the content is always shown on
                // this path.
                it.contentHidden = !it.loading
            }
        }
    }

    /**
     * replace() keeps at most one card in the container across repeated calls; commit() runs the
     * transaction later, not at once.
     */
    private fun showDealerInfo() {
        dealer?.let {
            Analytics.trackEvent(AnalyticsEvent.PHONE_MAPS_OPENED, emptyMap())
            val hist = DealerInfoFragment.create(it, false, true)
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fragment_dealer_container, hist).commit()
        }
    }

    /**
     * Unlike onDealerChanged, this opens no info card and logs no event; a null dealer skips the
     * city rewrite through the safe call.
     */
    fun setDealer(dealer: Dealer?) {
        this.dealer = dealer
        this.dealer?.city = dealer?.city?.lowercase(Locale.getDefault())?.capitalize()
            ?.takeIf { city-> !city.equals("null", ignoreCase = true) } ?: ""

        if (dealer?.isFixed == true) {
            showFixedState()
        }
        bindDealerViews()
        // A dealer chosen on the dealers map is not linked yet: the action links it.
        binding?.loading = false
    }

    /**
     * The arrow is turned 180 degrees while the content is hidden and 0 degrees while it is shown.
     */
    override fun onToggleDetails() {
        binding?.let {
            it.contentHidden = !it.contentHidden
            if (it.contentHidden) {
                it.phoneButtonBar.expandArrow.rotation = 180.0f
            } else {
                it.phoneButtonBar.expandArrow.rotation = 0.0f
            }
        }
    }

    override fun onLinkSuccess() {
        binding?.let {
            Analytics.trackEvent(AnalyticsEvent.DEALER_LINKED, emptyMap())
            it.loading = true
            it.contentHidden = false
        }
    }

    // Links the dealer while not loading; otherwise opens the dealer's location in Google Maps.
    override fun onDealerActionClick() {
        // The property is copied into a local so the null check can smart-cast before loading is
        // read.
        val currentBinding = binding
        if (currentBinding != null && !currentBinding.loading) {
            dealer?.let {
                dealerPresenter?.linkDealer(it)
                binding?.loading = false
                return
            }
        }
        // This is reached when there is no binding, loading is true, or there is no dealer. For
        // example, lat 41.38 and lon 2.17 give the query "41.38,2.17".
        binding?.loading = true
        dealer?.location?.let {
            val url = "https://www.google.com/maps/search/?api=1&query=" + it.lat + "," + it.lon
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    override fun onDealerUnlinked() {
        dealer = null
        binding?.let {
            it.dealer = null
            it.emptyDealer = false
            it.contentHidden = true
        }
        val manager = requireActivity().supportFragmentManager
        manager.findFragmentById(R.id.fragment_dealer_container)?.let {
            manager.beginTransaction().remove(it).commit()
        }
    }

    override fun onBikeChanged(bike: Bike) {
        this.bike = bike
        if (!bike.isOwner) {
            showFixedState()
        }
        binding?.bike = bike
    }

    override fun onError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * The view reset is done in onDealerUnlinked, not here; this only asks the presenter and
     * forgets the dealer.
     */
    override fun onUnlinkClick() {
        dealerPresenter?.unlinkDealer()
        dealer = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dealerPresenter?.detach()
        // After this, every binding?. update in this class does nothing until the next
        // onCreateView.
        binding = null
    }

    override fun popBack() {
        requireActivity().supportFragmentManager.popBackStackImmediate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dealerPresenter = DealerDetailPresenter()
        helper = ContactDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DealerDetailBinding.inflate(inflater, container, false)
        binding?.let { LevelUtil.applyLevelStyle(it.root, requireActivity()) }
        subscribeToEvents()
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindDealerViews()
        dealerPresenter?.attach(this)
        binding?.headerCard?.let {
            it.onCloseListener = this
            it.setTitle(context?.getString(R.string.label_dealers))
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.track("location.dealerDetails")
    }

    override fun showDealersMap() {
        // Opens the dealer picker map through LevelUtil under a fixed tag.
        LevelUtil.openLevel(requireActivity(), DealersMapFragment.create(), "com.privalio.DealersMapFragment", 3)
    }
}
