/*
 * Shows a subscription web page in a WebView and decides where each navigation started by the page
 * goes. onViewCreated sets up the WebView and its two clients, fetches a webshop token off the
 * main thread, and then loads the account's web URL with the token, imei and a language code. For
 * each navigation, SubscriptionWebViewClient chooses one of three outcomes: close the fragment
 * through closeFromWeb, open the link in another app, or let the WebView load it. When no
 * connectivity subscription exists, a SessionHelper is attached. onDestroyView releases that
 * helper and drops the pending token request, so both live only between view creation and
 * destruction.
 */
package app.webview

import account.AccountStore
import analytics.Analytics
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.toUri
import androidx.fragment.app.FragmentManager
import app.R
import app.subscription.SubscriptionChecker
import background.IoScheduler
import com.privalio.ctkit.sdk.service.AuthService
import databinding.SubscriptionWebBinding
import io.reactivex.disposables.Disposable
import logging.Logger
import navigation.BackPressHandler
import notifier.BleNotifier
import session.SessionHelper
import store.AppState
import store.AppStore
import uithread.MainThreadSchedulers
import java.util.Locale

class SubscriptionWebFragment : BaseWebFragment<Any>(), BackPressHandler {

    private var binding: SubscriptionWebBinding? = null
    /**
     * Read from the "imei" argument in onViewCreated and sent as the imei query parameter of the
     * loaded URL.
     */
    private var imei: String? = null
    private var sessionHelper: SessionHelper? = null
    /**
     * The token subscription, kept so onDestroyView can take it back out of the app-wide
     * disposables.
     */
    private var tokenRequest: Disposable? = null

    companion object {
        val FACTORY get() = this

        fun newInstance(
            imei: String
        ): SubscriptionWebFragment {
            val args = Bundle()
            args.putString("imei", imei)
            val fragment = SubscriptionWebFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SubscriptionWebBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Releases the SessionHelper if one was attached, then drops the token request and the binding
     * once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        sessionHelper?.release()
        tokenRequest?.let { AppStore.disposables().remove(it) }
        tokenRequest = null
        binding = null
    }

    override fun onBackPressed() {
        // Pops every back stack entry down to and including the named one, whereas closeFromWeb
        // pops only the top entry.
        requireActivity().supportFragmentManager.popBackStack(
            "com.privalio.NewSubscriptionsWebViewFragment",
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }

    private class SubscriptionWebViewClient(
        private val binding: SubscriptionWebBinding,
        private val fragment: SubscriptionWebFragment
    ) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            binding.progressVisible = false
            // route window.close() through a back:// navigation that the client intercepts
            binding.webView.evaluateJavascript(
                "window.close = function() {  " +
                        "window.location.assign('back://' + window.location); " +
                    "};",
                null
            )
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // With no request URL, returning false lets the WebView handle the load itself.
            val url = request?.url?.toString() ?: return false
            val fragment = this.fragment
            // back:// is sent by the injected window.close
            if(url.contains("back://")) {
                fragment.closeFromWeb()
                return true
            }

            if (url.contains("com.example.${AccountStore.current()?.config?.domain}")) {
                // app links of the configured domain close the webview
                fragment.closeFromWeb()
                return true
            }

            // links that leave the web app's host are opened outside the webview
            val webUri = url.toUri()
            val defaultLinks = arrayOf("http", "https")
            // For http and https, a link goes to an external viewer only when the current page is
            // on the web app's host and the link is on another host. Every other case returns
            // false and stays in the WebView, including a missing webUrl or page URL, or a link on
            // the same host.
            if (defaultLinks.contains(webUri.scheme)) {
                val fragmentUrl = AccountStore.current()?.config?.webUrl
                fragmentUrl?.toUri()?.let { validAppUrl ->
                    // is the current page on the web app's host and the request not?
                    fragment.binding?.webView?.url?.let { windowUrl ->
                        if (windowUrl.toUri().host == validAppUrl.host
                            && webUri.host != validAppUrl.host
                        ) {
                            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
                            fragment.requireContext().startActivity(intent)
                            return true
                        }
                    }
                }

                return false
            }

            if (url.contains("intent://")) {
                val externalIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                externalIntent?.let {
                    it.addCategory(Intent.CATEGORY_BROWSABLE)
                    it.component = null
                    it.selector = null
                    view?.stopLoading()
                    try {
                        fragment.requireContext().startActivity(externalIntent)
                    } catch (e: ActivityNotFoundException) {
                        Logger.d(e)
                        BleNotifier.show(fragment.requireContext(), e)
                    }
                }
                return true
            }

            // Any remaining scheme, such as tel or mailto, is handed to the system; if no app
            // handles it the error is logged and shown, and returning true keeps the WebView from
            // loading it either way.
            try {
                fragment.requireActivity().startActivity(
                    Intent(
                        Intent.ACTION_VIEW, url.toUri()
                    )
                )
            } catch (e: ActivityNotFoundException) {
                Logger.d(e)
                BleNotifier.show(fragment.requireContext(), e)
            }
            return true
        }
    }

    /**
     * Pops only the top back stack entry right away; callers ignore the returned flag telling
     * whether anything was popped.
     */
    private fun closeFromWeb(): Boolean {
        return requireActivity().supportFragmentManager.popBackStackImmediate()
    }

    override fun onResume() {
        super.onResume()
        (AppStore.state as AppState).bikeState.selectedBike?.let {
            SubscriptionChecker.removeBike(it)
        }
        Analytics.track("openWeb.subscriptions")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The SessionHelper exists only without a connectivity subscription; the safe call in
        // onDestroyView covers the other case.
        if (!SubscriptionChecker.hasConnectivitySubscription()) {
            sessionHelper = SessionHelper().also { it.attach(this) }
        }

        binding?.let { binding ->


            imei = arguments?.getString("imei")
            binding.progressVisible = true
            binding.webView.settings.let {
                binding.toolbarTitle = getString(R.string.informatie_over_subscription)
                it.javaScriptEnabled = true
                it.domStorageEnabled = true
                it.loadWithOverviewMode = true
                it.useWideViewPort = true
                // normal zoom capabilities
                it.builtInZoomControls = true
                it.displayZoomControls = false
            }

            binding.webView.webChromeClient = object : WebChromeClient() {
                // A window closed by the WebView itself closes the fragment the same way as the
                // injected window.close.
                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)
                    closeFromWeb()
                }
            }

            // normal zoom capabilities
            binding.webView.settings.setSupportZoom(true)
            binding.webView?.webViewClient = SubscriptionWebViewClient(binding, this)

            // The token is fetched on the IO scheduler and used on the main thread. On failure it
            // is logged and the progress is hidden.
            AuthService()
                .getTokenForWebshop()
                .subscribeOn(IoScheduler.get())
                ?.observeOn(MainThreadSchedulers.mainThread())
                ?.subscribe(
                    { token->
                        val currentDomain = AccountStore.current()?.config?.webUrl
                        val currentLanguage = Locale.getDefault().language
                        val supportedLanguages = AccountStore.current()?.config?.supportedLanguages
                        // Falls back to "en" only when a supported-language list exists and lacks
                        // the device language; e.g. device "de" with list [en, nl] gives "en",
                        // while a missing list keeps "de".
                        val language =
                            if (supportedLanguages != null && !supportedLanguages.contains(currentLanguage))
                                "en"
                            else
                                currentLanguage
                        // The result has the form
                        // <webUrl>?token=<token>&imei=<imei>&locale=<language>.
                        val url = "${currentDomain}?token=$token&imei=$imei&locale=$language"
                        binding.webView.loadUrl(url)
                    },
                    { exception->
                        Logger.d(exception)
                        // Nothing is loaded on failure, so the page stays empty with the progress
                        // hidden.
                        binding.progressVisible = false
                    }
                )?.also {
                    // Kept in the app-wide disposables until the view is destroyed.
                    AppStore.disposables().add(it)
                    tokenRequest = it
                }
        }

    }
}
