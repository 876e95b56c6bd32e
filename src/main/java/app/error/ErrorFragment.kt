/*
 * Shows an error screen whose title and subtitle can be overridden through fragment arguments, and
 * serves as its own ErrorScreenCallbacks for the bound layout. newInstance puts both strings into
 * a Bundle. onViewCreated reads them back and replaces the layout's text only when a value is
 * present, so null arguments keep whatever the layout defines. Resuming logs an analytics event,
 * closing pops the parent back stack, and the web-view action opens a page built from the stored
 * account's token.
 */
package app.error

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.account.AccountStore
import app.analytics.Analytics
import app.databinding.FragmentErrorBinding
import app.error.callbacks.ErrorScreenCallbacks
import app.level.LevelUtil
import app.webview.WebPageArgs
import base.BaseFragment
import com.privalio.R

class ErrorFragment : BaseFragment<Any?>(), ErrorScreenCallbacks {

    companion object {
        const val SUBTITLE_ERROR = "subtitle_error"
        const val TITLE_ERROR = "title_error"
        fun newInstance(
            subtitleMsg: String? = null,
            titleMsg: String? = null
        ): ErrorFragment {
            val frag = ErrorFragment()
            val args = Bundle()
            args.putString(SUBTITLE_ERROR, subtitleMsg)
            args.putString(TITLE_ERROR, titleMsg)
            frag.arguments = args
            return frag
        }
    }
    /**
     * Set in onCreateView and used only through safe calls, so updates are skipped if no view has
     * been inflated.
     */
    private var binding: FragmentErrorBinding? = null

    /** Whether the start-up error report may be closed (set by CrashReportReceiver). */
    var isCancelable = true

    override fun onCloseClick() {
        this.parentFragmentManager.popBackStack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentErrorBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        Analytics.logEvent("deleteAccountError")
    }

    override fun openCustomWebView() {
        val account = AccountStore.get()
        // When AccountStore has no account, a null token is passed to WebPageArgs.
        LevelUtil.showLevel(requireActivity(), WebPageArgs.newInstance(account?.getToken(), getString(R.string.errorMessageDeleteRequest), null), "com.privalio.CustomWebViewFragment")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.callbacks = this
        val arbitraryMsg = arguments?.getString(SUBTITLE_ERROR)
        val titleMsg = arguments?.getString(TITLE_ERROR)
        arbitraryMsg?.let { binding?.subtitleText?.text = it }
        titleMsg?.let { binding?.titleText?.text = it }
    }
}
