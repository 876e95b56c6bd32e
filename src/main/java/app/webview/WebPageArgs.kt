package app.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.level.LevelUtil
import com.privalio.R

/**
 * An in-app web page (shown under the tag "com.privalio.CustomWebViewFragment"): the page at its
 * address in a WebView, below a bar with its title and a close button. Links open in the same
 * view. With the account's token the page is asked for with it, as a bearer Authorization header.
 *
 * Made as `newInstance(token, url, title)` / `create(token, url, title)`, or, address first, as
 * `FACTORY.newInstance(url, title, token)` / `factory.create(url, title, token)`.
 */
class WebPageArgs : BaseWebFragment<Any>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.web_page, container, false)
        LevelUtil.applyLevelStyle(root, activity)
        val args = requireArguments()
        root.findViewById<TextView>(R.id.web_page_title).text = args.getString(TITLE)
        root.findViewById<View>(R.id.web_page_close).setOnClickListener { onBackPressed() }
        root.findViewById<WebView>(R.id.web_page_view).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            val headers = args.getString(TOKEN)?.let { mapOf("Authorization" to "Bearer $it") } ?: emptyMap()
            args.getString(URL)?.let { loadUrl(it, headers) }
        }
        return root
    }

    /** Makes the page address first. */
    object Factory {
        fun newInstance(url: String, title: String?, token: String?): WebPageArgs = WebPageArgs().apply {
            arguments = Bundle().apply {
                putString(URL, url)
                putString(TITLE, title)
                putString(TOKEN, token)
            }
        }

        fun create(url: String, title: String?, token: String?): WebPageArgs = newInstance(url, title, token)
    }

    companion object {
        private const val URL = "url"
        private const val TITLE = "title"
        private const val TOKEN = "token"

        val FACTORY = Factory

        val factory = Factory

        fun newInstance(token: String?, url: String, title: String?): WebPageArgs = Factory.newInstance(url, title, token)

        fun create(token: String?, url: String, title: String?): WebPageArgs = Factory.newInstance(url, title, token)
    }
}
