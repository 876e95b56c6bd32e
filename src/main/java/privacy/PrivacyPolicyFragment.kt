package privacy

import androidx.fragment.app.Fragment
import app.config.AppConfig
import app.webview.WebPageArgs

/** The privacy statement, from the settings: an in-app web page. */
object PrivacyPolicyFragment {
    const val tag = "com.privalio.CustomWebViewFragment"

    fun newFragment(): Fragment = WebPageArgs.Factory.newInstance(AppConfig.privacyUrl(), null, null)
}
