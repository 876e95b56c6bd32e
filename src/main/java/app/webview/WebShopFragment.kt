/*
 * Loads a URL given as an argument into a WebView and, on checkout, leaves the shop after
 * refreshing bike data. newInstance stores the URL under "webview_url"; onViewCreated reads it,
 * configures the WebView and loads it. The checkout button and a window closed by the WebView both
 * go through openShopPurchase. That method removes the selected bike from SubscriptionChecker,
 * reloads bike details from the store's bikes and pops the top back stack entry.
 */
package app.webview

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.subscription.SubscriptionChecker
import base.BaseFragment
import databinding.WebShopBinding
import app.bike3.loadBikeDetails
import store.AppState
import store.AppStore

class WebShopFragment : BaseFragment<Any>() {

    private var url: String? = null
    private var binding: WebShopBinding? = null

    @Suppress("UnsafeOptInUsageError")
    private fun openShopPurchase() {
        (AppStore.state as AppState).bikeState.selectedBike?.let {
            SubscriptionChecker.removeBike(it)
        }
        loadBikeDetails(
            bikes = (AppStore.state as AppState).bikeState.bikes,
            dispatch = AppStore.dispatch
        )
        requireActivity().supportFragmentManager.popBackStack()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCheckoutClick(view: View) {
        openShopPurchase()
    }

    companion object {
        val FACTORY get() = this

        fun newInstance(url: String): WebShopFragment {
            val args = Bundle()
            args.putString("webview_url", url)
            val fragment = WebShopFragment()
            fragment.arguments = args
            return fragment
        }
    }

    @Suppress("UnsafeOptInUsageError")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = WebShopBinding.inflate(inflater, container, false)
        return binding?.root
    }

    private class WebShopWebViewClient(
        private val binding: WebShopBinding
    ) : WebViewClient() {

        /**
         * Progress is shown once in onViewCreated and hidden after every finished page.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            binding.progressVisible = false
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(web: WebView, request: WebResourceRequest): Boolean {
            // Every navigation is loaded into this same WebView instead of being handed to another
            // app.
            web.loadUrl(request.url.toString())
            return super.shouldOverrideUrlLoading(web, request)
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.track("openWeb.webShop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        url = arguments?.getString("webview_url")
        binding?.let { binding ->
            binding.progressVisible = true
            // Checkout goes through the same openShopPurchase path as a window closed by the page.
            binding.checkoutButton.setOnClickListener(this::onCheckoutClick)

            binding.webView.settings.let {
                it.javaScriptEnabled = true
                it.domStorageEnabled = true
                it.loadWithOverviewMode = true
                it.useWideViewPort = true
                // normal zoom capabilities
                it.builtInZoomControls = true
                it.displayZoomControls = false
            }

            binding.webView.webChromeClient = object : WebChromeClient() {
                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)
                    openShopPurchase()
                }
            }

            // normal zoom capabilities
            binding.webView.settings.setSupportZoom(true)
            binding.webView.webViewClient = WebShopWebViewClient(binding)
            // Without a "webview_url" argument the method returns here, nothing is loaded and the
            // progress stays visible.
            binding.webView.loadUrl(url?:return)
        }
    }
}
