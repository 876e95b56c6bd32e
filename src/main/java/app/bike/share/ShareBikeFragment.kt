/*
 * Shows a bike's invite screen with a link in a content view and actions to copy or share it,
 * driven by callbacks from a BikeDetailsPresenter. The presenter is created in onCreate, attached
 * at the end of onViewCreated and detached in onDestroyView. The link starts as the base URL plus
 * the deeplink path; showBike and onInvitationReady replace it with base URL plus an invite URI,
 * and onLinkLoaded restores the deeplink form. onShare disables shareButton, which onError and
 * onInvitationReady re-enable; onUnshare disables copyButton, which onLoadError and onLinkLoaded
 * re-enable.
 */
package app.bike.share

import databinding.ShareFragmentBinding
import com.privalio.R
import selvovo.view.BikeDetailsView
import invite.BikeListener
import account.AccountStore
import analytics.Analytics
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.cardview.widget.CardView
import app.subscription.AppHelper
import app.ui.BikeCallback
import app.util.ContactDialog
import base.BaseFragment
import selvovo.BikeDetailsPresenter
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures

class ShareBikeFragment : BaseFragment<Any>(), BikeDetailsView, BikeListener, BikeCallback {

    /**
     * Created in onCreate, so it is non-null from then on; every use still goes through a safe
     * call.
     */
    private var presenter: BikeDetailsPresenter? = null
    private var binding: ShareFragmentBinding? = null
    /**
     * Both heights stay 0 until the first global layout pass sets them, once.
     */
    private var cardHeight = 0
    private var headerHeight = 0

    private var bike: Bike? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = BikeDetailsPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ShareFragmentBinding.inflate(inflater, container, false)

        return binding?.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.listener = this
        binding?.contactHeader?.setListener(this)
        binding?.contactHeader?.setTitle(context?.getString(R.string.menu_invite))
        subscribeToEvents()

        // Adds a trailing slash only when the base URL lacks one, so "host" becomes "host/" and
        // "host/" stays as it is.
        var baseUrl = getBaseUrl()
        if (baseUrl != null) {
            if (baseUrl.last() != '/') { baseUrl = "${baseUrl}/" }
        }

        binding?.content?.setLink("$baseUrl${getString(R.string.invite_link_deeplink)}")
        setActionsEnabled(true)
        binding?.content?.setListener(this)

        binding?.content?.cardView?.visibility = View.INVISIBLE

        binding?.root?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            private fun showHint(cardView: CardView) {
                ContactDialog().show(cardView.context, cardView)
            }

            override fun onGlobalLayout() {
                // Global layout fires on every layout pass, so the listener removes itself first
                // and its body runs only once.
                binding?.root?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                binding?.content?.cardView?.let {
                    cardHeight = it.measuredHeight
                    // The hint dialog is posted to the main looper 250 ms after the first layout,
                    // using the card as its anchor view.
                    Handler(Looper.getMainLooper()).postDelayed(Runnable {
                        showHint(it)
                    }, 250)
                }
                binding?.headerView?.let {
                    headerHeight = it.measuredHeight
                }
            }
        })

        presenter?.attachView(this)
    }

    override fun onStart() {
        super.onStart()
        Analytics.trackEvent("share.start")
    }

    override fun onCloseClicked() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun showBike(bike: Bike) {
        this.bike = bike
        binding?.bike = bike

        // When the bike carries an invite URI, it replaces the deeplink and both action flags are
        // cleared; with a null URI the link and flags stay unchanged.
        val inviteCodeUri = bike.inviteCodeUri
        if (inviteCodeUri != null) {
            // The URI is appended to the base URL as is, with no slash added or removed.
            binding?.content?.setLink(getBaseUrl() + inviteCodeUri)
            setActionsEnabled(false)
        }
    }

    /**
     * Copies whatever text the link view shows and returns true whether or not a copy took place.
     */
    override fun copyLink(): Boolean {
        binding?.content?.linkText?.text?.let {
            activity?.let { baseActivity ->
                AppHelper.copyToClipboard(baseActivity, it.toString())
            }
        }
        return true
    }

    override fun onLoadError(t: Throwable) {
        binding?.content?.copyButton?.isEnabled = true
        t.printStackTrace()
    }

    override fun onInvitationReady(invitationUrl: String) {
        binding?.content?.setLink(getBaseUrl() + invitationUrl)
        binding?.content?.shareButton?.isEnabled = true
        setActionsEnabled(false)
    }

    override fun onBikeFeatures(features: BikeFeatures) {
        if (features.nonConnected == true) {
            binding?.titleView?.text = getString(R.string.invite_non_connected_title)
            binding?.subtitleView?.text = getString(R.string.invite_description)
        }
    }

    override fun onLinkLoaded() {
        // Strips one trailing slash and then adds one, giving the same "host/deeplink" form as
        // onViewCreated whether or not the base URL ends in a slash.
        var baseUrl = getBaseUrl()?.removeSuffix("/")

        binding?.content?.setLink("$baseUrl/${getString(R.string.invite_link_deeplink)}")
        binding?.content?.copyButton?.isEnabled = true
        setActionsEnabled(true)
    }

    override fun shareInvitation() {
        val share = Intent()
        share.action = Intent.ACTION_SEND

        val template = getString(R.string.bike_invite_text)
        val link = binding?.content?.shareLink

        // The template receives the current share link as its format argument.
        val content = String.format(template, link)
        share.putExtra(Intent.EXTRA_TEXT, content)
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bike_invite_title))
        share.type = "text/plain"

        startActivity(share)
    }

    override fun onError(t: Throwable) {
        binding?.content?.shareButton?.isEnabled = true
        t.printStackTrace()
    }

    override fun onReset() {
    }

    override fun onShare() {
        // Does nothing until showBike has stored a bike; otherwise it passes the bike id to the
        // presenter and disables shareButton.
        bike?.let {
            presenter?.removeSelvoVo(it.id)
            binding?.content?.shareButton?.isEnabled = false
        }
    }

    override fun onUnshare() {
        // Same guard as onShare; it requests an invite URI for the bike and disables copyButton.
        bike?.let {
            presenter?.requestInviteUri(it.id)
            binding?.content?.copyButton?.isEnabled = false
        }
    }

    private fun getBaseUrl(): String? {
        // For one partner name, a case-sensitive replace rewrites every occurrence of one host
        // fragment in the base URL.
        var baseUrl = AccountStore.get()?.config?.baseUrl
        // This partner's invite links are served from another host
        if (getString(R.string.partner_name) == "brand-a") {
            baseUrl = baseUrl?.replace("brand-a", "brand-b", false)
        }
        return baseUrl
    }

    /**
     * The share and copy flags always change together.
     */
    private fun setActionsEnabled(enabled: Boolean) {
        binding?.content?.shareEnabled = enabled
        binding?.content?.copyEnabled = enabled
    }

    companion object {
        /**
         * The argument bundle is left empty, so the bike comes only from the presenter through
         * showBike.
         */
        fun newInstance(): ShareBikeFragment {
            val fragment = ShareBikeFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
